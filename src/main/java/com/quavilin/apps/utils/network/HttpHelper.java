/*
 * Sends HTTP GET and form-encoded POST requests through a new Apache DefaultHttpClient per call
 * and returns the response body as text, or "fail" when the status is not 200. Both methods read
 * the body through inStream2String; Get lets exceptions propagate, while POST catches them and
 * then returns null.
 */
package com.quavilin.apps.utils.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HttpHelper {
	public String Get(String GetAddress) throws Exception {
		String entityResult = "";
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(GetAddress);
		HttpResponse response = client.execute(get);
		// Only status 200 counts as success; any other code, including other 2xx codes, yields
		// "fail".
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			InputStream is = response.getEntity().getContent();
			entityResult = inStream2String(is);
		} else {
			entityResult = "fail";
		}

		return entityResult;
	}

	/**
	 * POST请求
	 */
	public String POST(String POSTAddress, List<BasicNameValuePair> params)
			throws Exception {

		String out = null;
		try {
			DefaultHttpClient client = new DefaultHttpClient();
			HttpPost mHttpPost = new HttpPost(POSTAddress);
			// 添加请求参数
			if (params != null && params.size() > 0) {
				// With null or empty params no entity is set, so the POST carries no body.
				mHttpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			}
			HttpResponse mHttpResponse = client.execute(mHttpPost);
			if (mHttpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 请求成功
				InputStream mInputStream = mHttpResponse.getEntity()
						.getContent();

				// 将返回的输入流转换成字符串
				out = inStream2String(mInputStream);

				mInputStream.close();
			} else {
				// The error body is read and closed, then replaced by "fail", so callers never see
				// it.
				InputStream mInputStream = mHttpResponse.getEntity()
						.getContent();
				out = inStream2String(mInputStream);
				mInputStream.close();

				out = "fail";
			}
		} catch (Exception e) {
			// On any exception out keeps its initial null, which is what POST then returns.
			e.printStackTrace();
		}

		return out;
	}

	private String inStream2String(InputStream is) throws Exception {
		ByteArrayOutputStream baos;
		byte[] buf;
		int len;
		baos = new ByteArrayOutputStream();
		buf = new byte[1024];

		while (true) {
			// Reads 1024-byte chunks until read returns -1 at end of stream.
			len = is.read(buf);
			if (len == -1) {
				break;
			}
			baos.write(buf, 0, len);
		}
		// Decodes with the platform default charset, not the response's declared encoding.
		return new String(baos.toByteArray());
	}
}
