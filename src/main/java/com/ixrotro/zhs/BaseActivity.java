/*
 * Base activity that treats its launching intent as a possible deep link, both at creation and
 * whenever a new intent arrives. The URI must pass three string-resource checks in turn: scheme in
 * handleScheme, host in handleHost, and path in handleQipaiPath. Each check runs only if the
 * previous one matched. A mismatch, or an empty value on either side, ends the chain silently.
 * Only a full match reaches handleMainQuery, which saves the query parameters to preferences.
 */
package com.ixrotro.zhs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ixrotro.common.MyPreferenceManager;

import java.util.Set;

public class BaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleScheme(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this new link instead of the one that first
		// started the activity.
		setIntent(intent);
		handleScheme(intent);
	}
	
	private void handleScheme(
			Intent intent) {
		if (intent != null) {
			String scheme = intent.getScheme();
			String local_bts_scheme = getResources().getString(
					R.string.scheme_name);
			// Both the incoming scheme and the resource must be non-empty, and they must be
			// exactly equal.
			if (!TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(local_bts_scheme)) {
				if (scheme.equals(local_bts_scheme)) {
					Uri data = intent.getData();
					if (data != null) {
						handleHost(data);
					}
				}
			}

		}
	}

	private void handleHost(Uri data) {
		String host = data.getHost();
		String local_qipai_host = getResources().getString(
				R.string.scheme_host);
		if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(local_qipai_host)) {
			if (local_qipai_host.equals(host)) {
				handleQipaiPath(data);
			}
		}
	}

	private void handleQipaiPath(Uri data) {
		// getPath includes the leading slash, so the path resource must match that form exactly.
		String path = data.getPath();
		
		String local_main_path = getResources().getString(
				R.string.scheme_path_main);
		if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(local_main_path)) {
			if (local_main_path.equals(path)) {
				handleMainQuery(data);
			}
		}
	}

	private void handleMainQuery(Uri data) {
		String query = data.getQuery();
		Log.e("savion", "query = " + query);
		Set<String> names = data.getQueryParameterNames();

		// The main preference file is initialised on every matching link, even one with no
		// parameters, so that the setString call below has a file to write to.
		MyPreferenceManager.getInstance().init(getApplicationContext(), MyPreferenceManager.SP_MAIN);

		if (names != null && names.size() > 0) {
			// 以 "名:值;" 的形式拼接所有查询参数
			String pValue = "";
			for (String param : names) {
				String value = data.getQueryParameter(param);
				String tempValue = param + ":" + value;
				// Each pair is put in front of the string built so far. For parameters a=1 then
				// b=2 in iteration order, pValue becomes "b:2;a:1;": reversed order, with a
				// trailing semicolon.
				pValue = tempValue + ";" + pValue;
			}
			Log.e("savion", "oneKeyPara = " + pValue);
			// Each matching link with parameters overwrites the stored value. A link without
			// parameters leaves the previous value in place.
			MyPreferenceManager.getInstance().setString("oneKeyPara", pValue);
		}
	}
}
