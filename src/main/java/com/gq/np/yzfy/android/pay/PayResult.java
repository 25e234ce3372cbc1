/*
 * Parses a raw payment result of the form key={...};key={...} into its resultStatus and result
 * values once, in the constructor. The getters then return them, and both are null for empty input
 * or a missing key.
 */
package com.gq.np.yzfy.android.pay;

import android.text.TextUtils;

/**
 * 支付宝支付结果，格式为 resultStatus={..};result={..};memo={..}
 */
public class PayResult {

	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		resultStatus = getValue(rawResult, "resultStatus");
		result = getValue(rawResult, "result");
	}

	// 取 key={...} 中的值，值以 "};" 或最后一个 "}" 结束
	private String getValue(String content, String key) {
		String prefix = key + "={";
		int start = content.indexOf(prefix);
		if (start < 0) {
			return null;
		}
		start += prefix.length();
		int end = content.indexOf("};", start);
		// Without a following "};", as in "result={ok}", the value ends at the last "}", giving
		// "ok".
		return content.substring(start, end < 0 ? content.lastIndexOf("}") : end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
