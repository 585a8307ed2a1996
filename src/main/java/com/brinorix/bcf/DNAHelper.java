package com.brinorix.bcf;

import android.content.Context;
import android.os.Bundle;

import com.dorvotro.drive_dna.sdk.GainDriveData;
import com.dorvotro.drive_dna.sdk.SDKRegister;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges the JS side to the drive SDK. The fields keep only the last call's values; a pending
 * registration answers to the callback id of the last registerDNA.
 */
public class DNAHelper extends StandardFeature implements SDKRegister.RegisterCallBack{
	public IWebview webview = null;
	public String jsCallBackId = "";
	public String appUserId = "";
	public String dnaKey = "";
	public String dnaUserId = "";
	public GainDriveData gainDrive = null;
	
	@Override
	public void onStart(Context context, Bundle bundle, String[] pRuntimeArgs) {
		super.onStart(context, bundle, pRuntimeArgs);
	}
	
	@Override
	public String execute(IWebview pWebview, String action, String []args) {
		return super.execute(pWebview, action, args);
    }
	
	public void registerDNA(IWebview pWebview, JSONArray arrayParam) {
		webview = pWebview;
		jsCallBackId = arrayParam.optString(0);	//这里拿到回调的id
		dnaKey = arrayParam.optString(1);
		appUserId = arrayParam.optString(2);
		// The result arrives later through success or failed, which answer with the webview and
		// callback id stored here.
		SDKRegister.getInstance(pWebview.getContext()).registerSDK(dnaKey, appUserId, this);
	}
	
	@Override
	public void success(int errcode, String dnaUserId) {
		JSONObject json = new JSONObject();
		try{
			json.put("code", errcode);
			json.put("dnauserid", dnaUserId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Passing false for keep-alive means the JS callback fires once; both outcomes report OK
		// and tell success from failure only by "code".
		JSUtil.execCallback(webview, jsCallBackId, json.toString(), JSUtil.OK, false);
	}
	
	@Override
	public void failed(int errcode) {
		JSONObject json = new JSONObject();
		try{
			json.put("code", errcode);
			// Failure still sends "dnauserid", as an empty string, so the JS side always finds
			// both keys.
			json.put("dnauserid", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSUtil.execCallback(webview, jsCallBackId, json.toString(), JSUtil.OK, false);
	}
	
	public void startDriving(IWebview pWebview, JSONArray arrayParam) {
		String jsCallBackId = arrayParam.optString(0);	//这里拿到回调的id
		dnaKey = arrayParam.optString(1);
		dnaUserId = arrayParam.optString(2);
		// The object is kept in gainDrive, and stopDriving stops it.
		gainDrive = new GainDriveData(pWebview.getActivity(), dnaKey, dnaUserId);
		gainDrive.startGainData();
		JSONObject json = new JSONObject();
		try{
			json.put("code", 0);
			json.put("dnakey", dnaKey);
			json.put("dnauserid", dnaUserId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSUtil.execCallback(pWebview, jsCallBackId, json.toString(), JSUtil.OK, false);
	}
	
	public void stopDriving(IWebview pWebview, JSONArray arrayParam) {
		String jsCallBackId = arrayParam.optString(0);	//这里拿到回调的id
		dnaKey = arrayParam.optString(1);
		dnaUserId = arrayParam.optString(2);
		// Stops the trip that startDriving kept; without one there is nothing to stop.
		if(gainDrive != null)
			gainDrive.stopGainData();
		JSONObject json = new JSONObject();
		try{
			json.put("code", 0);
			json.put("dnakey", dnaKey);
			json.put("dnauserid", dnaUserId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSUtil.execCallback(pWebview, jsCallBackId, json.toString(), JSUtil.OK, false);
	}
}
