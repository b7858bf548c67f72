/*
 * A plain holder of 27 String fields, all null until set, with no checks or conversion. Access
 * differs by group: appid to packages and trade_type have getters and setters, five result fields
 * have setters only, and the fourteen fields from device_info to limit_pay have getters only.
 */
package com.ixrotro.common;

/**
 * 微信预支付订单信息：统一下单的返回值与发往微信的支付参数
 */
public class WXPrepayEntitiy {
	/**
	 * These seven fields, with trade_type, are the only ones both writable and readable through
	 * this class.
	 */
	private String appid;
	private String partnerid;
	private String sign;
	private String prepay_id;
	private String nonce_str;
	private String timestamp;
	private String packages;
	/**
	 * return_code, return_msg and result_code, like err_code and err_code_des, can be set here but
	 * have no getter in this class.
	 */
	private String return_code;
	private String return_msg;
	private String result_code;
	private String trade_type;
	private String err_code;
	private String err_code_des;
	/**
	 * From here to limit_pay no setter exists in this class, so these getters return null unless
	 * the fields are filled some other way.
	 */
	private String device_info;
	private String sign_type;
	private String body;
	private String detail;
	private String attach;
	private String out_trade_no;
	private String fee_type;
	/**
	 * total_fee is text, so any amount arithmetic must parse it first.
	 */
	private String total_fee;
	private String spbill_create_ip;
	private String time_start;
	private String time_expire;
	private String goods_tag;
	private String notify_url;
	private String limit_pay;

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getPartnerid() {
		return partnerid;
	}

	public void setPartnerid(String partnerid) {
		this.partnerid = partnerid;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getPrepay_id() {
		return prepay_id;
	}

	public void setPrepay_id(String prepay_id) {
		this.prepay_id = prepay_id;
	}

	public String getNonce_str() {
		return nonce_str;
	}

	public void setNonce_str(String nonce_str) {
		this.nonce_str = nonce_str;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getPackages() {
		return packages;
	}

	public void setPackages(String packages) {
		this.packages = packages;
	}

	public void setReturn_code(String return_code) {
		this.return_code = return_code;
	}

	public void setReturn_msg(String return_msg) {
		this.return_msg = return_msg;
	}

	public void setResult_code(String result_code) {
		this.result_code = result_code;
	}

	public String getTrade_type() {
		return trade_type;
	}

	public void setTrade_type(String trade_type) {
		this.trade_type = trade_type;
	}

	public void setErr_code(String err_code) {
		this.err_code = err_code;
	}

	public void setErr_code_des(String err_code_des) {
		this.err_code_des = err_code_des;
	}

	public String getDevice_info() {
		return device_info;
	}

	public String getSign_type() {
		return sign_type;
	}

	public String getBody() {
		return body;
	}

	public String getDetail() {
		return detail;
	}

	public String getAttach() {
		return attach;
	}

	public String getOut_trade_no() {
		return out_trade_no;
	}

	public String getFee_type() {
		return fee_type;
	}

	public String getTotal_fee() {
		return total_fee;
	}

	public String getSpbill_create_ip() {
		return spbill_create_ip;
	}

	public String getTime_start() {
		return time_start;
	}

	public String getTime_expire() {
		return time_expire;
	}

	public String getGoods_tag() {
		return goods_tag;
	}

	public String getNotify_url() {
		return notify_url;
	}

	public String getLimit_pay() {
		return limit_pay;
	}
}
