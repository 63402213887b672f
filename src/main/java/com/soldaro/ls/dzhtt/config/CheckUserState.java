/*
 * Callback interface that delivers a JSON object through returnSuceess.
 */
package com.soldaro.ls.dzhtt.config;

import org.json.JSONObject;

public interface CheckUserState {
	public void returnSuceess(JSONObject jobi);
}
