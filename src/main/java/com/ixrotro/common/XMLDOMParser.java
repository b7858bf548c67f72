/*
 * Converts between the payment XML format and a WXPrepayEntitiy object, in both directions.
 * domResolveXML parses a prepay reply into an entity, and createXML turns an entity back into an
 * XML request string. The two methods share no state. They agree on one mapping: the entity's
 * partnerid field is read from and written to the mch_id element. Neither method throws for bad
 * XML: failures are printed and the method returns whatever it has built so far.
 */
package com.ixrotro.common;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XMLDOMParser {
	// 解析微信统一下单返回的xml格式字符串，
	// 将其中的信息封装到一个WXPrepayEntitiy对象中。
	public WXPrepayEntitiy domResolveXML(String xml) {

		StringWriter writer = new StringWriter();
		// A null xml throws here, before the try block, so that exception reaches the caller
		// instead of being printed.
		InputStream in = new ByteArrayInputStream(xml.getBytes());
		// The entity is created outside the try so it can still be returned after a failure, with
		// only the fields set before the error filled in.
		WXPrepayEntitiy wxPrepayEntitiy = new WXPrepayEntitiy();

		// Every read below uses getElementsByTagName(...).item(0).getChildNodes().item(0). That
		// takes the first matching element anywhere under the root, then its first child node. If
		// an element is missing or empty (for example <return_msg></return_msg>), a null is
		// dereferenced. The NullPointerException is caught by the last catch, and the remaining
		// fields stay null.
		try {
			// 取得xml解析工厂类的实例
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// 禁止DOCTYPE与外部实体，防止XXE
			try {
				// Parsers that do not know this feature throw here. The exception is ignored and
				// parsing goes on without the restriction.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
				// 当前解析器不支持该特性
			}
			factory.setExpandEntityReferences(false);
			// 取得解析xml的对象DocumentBuilder
			DocumentBuilder builder = factory.newDocumentBuilder();
			// 将xml数据加载到Document进行解析
			Document doc = builder.parse(in);
			// 获取名为xml的节点
			NodeList nl = doc.getElementsByTagName("xml");
			// 获取当前根节点
			Element root = (Element) nl.item(0);
			// 获取子节点return_code的值
			String return_code = root.getElementsByTagName("return_code")
					.item(0).getChildNodes().item(0).getNodeValue();
			// return_code and return_msg are read whatever the outcome, so both elements must be
			// present even in a failure reply.
			wxPrepayEntitiy.setReturn_code(return_code);
			// 获取子节点return_msg的值
			String return_msg = root.getElementsByTagName("return_msg")
					.item(0).getChildNodes().item(0).getNodeValue();
			wxPrepayEntitiy.setReturn_msg(return_msg);
			
			// The comparison is exact and case-sensitive. Any other value, including "success",
			// leaves everything but return_code and return_msg null.
			if (return_code.equals("SUCCESS")) {
				// 继续获取xml根节点的子节点的值
				String appid = root.getElementsByTagName("appid").item(0)
						.getChildNodes().item(0).getNodeValue();
				wxPrepayEntitiy.setAppid(appid);
				String mch_id = root.getElementsByTagName("mch_id").item(0)
						.getChildNodes().item(0).getNodeValue();
				// mch_id is stored as partnerid; createXML writes partnerid back out under the
				// mch_id name.
				wxPrepayEntitiy.setPartnerid(mch_id);
				String nonce_str = root.getElementsByTagName("nonce_str")
						.item(0).getChildNodes().item(0).getNodeValue();
				wxPrepayEntitiy.setNonce_str(nonce_str);
				String sign = root.getElementsByTagName("sign").item(0)
						.getChildNodes().item(0).getNodeValue();
				wxPrepayEntitiy.setSign(sign);
				String result_code = root.getElementsByTagName("result_code")
						.item(0).getChildNodes().item(0).getNodeValue();
				wxPrepayEntitiy.setResult_code(result_code);
				
				//当result_code=SUCCESS时有以下参数，否则有err_code和err_code_des
				if (result_code.equals("SUCCESS")) {
					
					// Only a result_code of exactly "SUCCESS" reads trade_type and prepay_id. Any
					// other value takes the err_code branch below.
					String trade_type = root.getElementsByTagName("trade_type")
							.item(0).getChildNodes().item(0).getNodeValue();
					wxPrepayEntitiy.setTrade_type(trade_type);
					String prepay_id = root.getElementsByTagName("prepay_id").item(0)
							.getChildNodes().item(0).getNodeValue();
					wxPrepayEntitiy.setPrepay_id(prepay_id);
					
					Log.i("savion", "result_code = " + result_code);
				} else {
					// In the error branch both err_code and err_code_des must exist. If
					// err_code_des is missing, the code throws after err_code has already been
					// set.
					String err_code = root.getElementsByTagName("err_code")
							.item(0).getChildNodes().item(0).getNodeValue();
					wxPrepayEntitiy.setErr_code(err_code);
					String err_code_des = root.getElementsByTagName("err_code_des")
							.item(0).getChildNodes().item(0).getNodeValue();
					wxPrepayEntitiy.setErr_code_des(err_code_des);
				}
				
			} else {
				Log.i("savion", "return_code = " + return_code);
			}
			Log.i("savion", wxPrepayEntitiy.toString());
		} catch (ParserConfigurationException e) {
			// Every failure is printed and swallowed. For example, malformed XML raises
			// SAXException here, and the caller gets an entity with every field null. It can only
			// detect failure by checking those fields.
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The same object is returned on success and on failure, never null once the method gets
		// past the input stream.
		return wxPrepayEntitiy;
	}

	

	
	// 将发送到后台的数据进行xml封装。
	public String createXML(WXPrepayEntitiy wxPrepayEntitiy) {
		// The empty string is what callers receive if building or serialising the document fails.
		String result = "";
		try {
			// 创建document对象
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.newDocument();
			// 创建根节点
			Element eleRoot = doc.createElement("xml");
			doc.appendChild(eleRoot);
			// 创建子节点
			if(!TextUtils.isEmpty(wxPrepayEntitiy.getAppid())) {
				// appendChild returns the node it appended, so setTextContent fills in the new
				// child element. Fields that are null or empty produce no element at all. The
				// order of these blocks fixes the element order in the output.
				eleRoot.appendChild(doc.createElement("appid")).setTextContent(wxPrepayEntitiy.getAppid());
			}
			if(!TextUtils.isEmpty(wxPrepayEntitiy.getPartnerid())) {
				// The entity's partnerid is emitted under the element name mch_id, mirroring
				// domResolveXML.
				eleRoot.appendChild(doc.createElement("mch_id")).setTextContent(wxPrepayEntitiy.getPartnerid());
			}
			if(!TextUtils.isEmpty(wxPrepayEntitiy.getDevice_info())) {
				eleRoot.appendChild(doc.createElement("device_info")).setTextContent(wxPrepayEntitiy.getDevice_info());
			}
			if(!TextUtils.isEmpty(wxPrepayEntitiy.getNonce_str())) {
				eleRoot.appendChild(doc.createElement("nonce_str")).setTextContent(wxPrepayEntitiy.getNonce_str());
			}
			if(!TextUtils.isEmpty(wxPrepayEntitiy.getSign())) {
				// The sign value is copied as given; nothing in this method computes it, so it
				// must be set on the entity before the call.
				eleRoot.appendChild(doc.createElement("sign")).setTextContent(wxPrepayEntitiy.getSign());
			}
			if(!TextUtils.isEmpty(wxPrepayEntitiy.getSign_type())) {
				eleRoot.appendChild(doc.createElement("sign_type")).setTextContent(wxPrepayEntitiy.getSign_type());
			}
			if(!TextUtils.isEmpty(wxPrepayEntitiy.getBody())) {
				eleRoot.appendChild(doc.createElement("body")).setTextContent(wxPrepayEntitiy.getBody());
			}
			if(!TextUtils.isEmpty(wxPrepayEntitiy.getDetail())) {
				eleRoot.appendChild(doc.createElement("detail")).setTextContent(wxPrepayEntitiy.getDetail());
			}
			if(!TextUtils.isEmpty(wxPrepayEntitiy.getAttach())) {
				eleRoot.appendChild(doc.createElement("attach")).setTextContent(wxPrepayEntitiy.getAttach());
			}
			if(!TextUtils.isEmpty(wxPrepayEntitiy.getOut_trade_no())) {
				eleRoot.appendChild(doc.createElement("out_trade_no")).setTextContent(wxPrepayEntitiy.getOut_trade_no());
			}
			if(!TextUtils.isEmpty(wxPrepayEntitiy.getFee_type())) {
				eleRoot.appendChild(doc.createElement("fee_type")).setTextContent(wxPrepayEntitiy.getFee_type());
			}
			if(!TextUtils.isEmpty(wxPrepayEntitiy.getTotal_fee())) {
				eleRoot.appendChild(doc.createElement("total_fee")).setTextContent(wxPrepayEntitiy.getTotal_fee());
			}
			if(!TextUtils.isEmpty(wxPrepayEntitiy.getSpbill_create_ip())) {
				eleRoot.appendChild(doc.createElement("spbill_create_ip")).setTextContent(wxPrepayEntitiy.getSpbill_create_ip());
			}
			if(!TextUtils.isEmpty(wxPrepayEntitiy.getTime_start())) {
				eleRoot.appendChild(doc.createElement("time_start")).setTextContent(wxPrepayEntitiy.getTime_start());
			}
			if(!TextUtils.isEmpty(wxPrepayEntitiy.getTime_expire())) {
				eleRoot.appendChild(doc.createElement("time_expire")).setTextContent(wxPrepayEntitiy.getTime_expire());
			}
			if(!TextUtils.isEmpty(wxPrepayEntitiy.getGoods_tag())) {
				eleRoot.appendChild(doc.createElement("goods_tag")).setTextContent(wxPrepayEntitiy.getGoods_tag());
			}
			if(!TextUtils.isEmpty(wxPrepayEntitiy.getNotify_url())) {
				eleRoot.appendChild(doc.createElement("notify_url")).setTextContent(wxPrepayEntitiy.getNotify_url());
			}
			if(!TextUtils.isEmpty(wxPrepayEntitiy.getTrade_type())) {
				eleRoot.appendChild(doc.createElement("trade_type")).setTextContent(wxPrepayEntitiy.getTrade_type());
			}
			if(!TextUtils.isEmpty(wxPrepayEntitiy.getLimit_pay())) {
				eleRoot.appendChild(doc.createElement("limit_pay")).setTextContent(wxPrepayEntitiy.getLimit_pay());
			}
			//到目前为止，document已经存在内存中了。
			
			// 设置输出的格式
			Properties prop = new Properties();
			// Indentation adds line breaks and whitespace between elements. The exact layout
			// depends on the transformer implementation.
			prop.setProperty("indent", "yes"); // 设置是否缩进
			prop.setProperty("media-type", "xml"); // 数据媒体类型

			prop.setProperty("version", "1.0"); // XML版本号（version="1.0"）
			prop.setProperty("encoding", "utf-8");
			prop.setProperty("method", "xml");
			// With the declaration omitted, the output starts directly at the root element. For an
			// entity with only appid "a1" and total_fee "100", the result is
			// <xml><appid>a1</appid><total_fee>100</total_fee></xml>, plus indentation whitespace.
			prop.setProperty("omit-xml-declaration", "yes");
			//将Document对象输出到流中
			// 使用转换器输出
			TransformerFactory transformerFactory = TransformerFactory
					.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperties(prop);
			// 以根节点作为转换的源
			DOMSource domSource = new DOMSource(doc.getDocumentElement());
			// 内存中的字节流
			OutputStream os = new ByteArrayOutputStream();
			// 正式输出
			StreamResult xmlResult = new StreamResult(os);

			// During serialisation, characters such as < or & in field text are escaped, so
			// free-text fields like detail or attach cannot break the structure.
			transformer.transform(domSource, xmlResult);

			// toString decodes the bytes with the platform default charset. On Android that is
			// UTF-8, which matches the encoding property set above.
			result = os.toString();
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// Any failure is printed and the method returns "" rather than a partial document.
			e.printStackTrace();
		}
		return result;
	}
}
