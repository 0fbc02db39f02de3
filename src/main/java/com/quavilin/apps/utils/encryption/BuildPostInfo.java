/*
 * Gathers every name-value pair into one JSON object, encodes its text with Des3, and returns a
 * list holding a single pair named data.
 */
package com.quavilin.apps.utils.encryption;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class BuildPostInfo {
	public static List<BasicNameValuePair> build(List<BasicNameValuePair> params){
	    List<BasicNameValuePair> encryptParams=new LinkedList<BasicNameValuePair>();
        JSONObject jsonObject=new JSONObject();
        // If any step throws, the error is dropped and an empty list is returned.
        try {
            for (int i = 0; i < params.size(); i++) {
	           	// A repeated name keeps only its last value.
	           	jsonObject.put(params.get(i).getName(), params.get(i).getValue());
            }
            String dataJsonString=jsonObject.toString();
            encryptParams.add(new BasicNameValuePair("data", Des3.encode(dataJsonString)));
        }catch(Exception e){
        }

        return encryptParams;
	}

}
