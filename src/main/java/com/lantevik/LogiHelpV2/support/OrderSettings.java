/*
 * Mirrors order-related preferences in public fields: loadSettings reads each stored value with a
 * default, and each setter writes the preference before updating its field, so the two stay in
 * step. All access goes through the static AppState.appContext, which must be set before
 * construction. A field assigned directly, bypassing its setter, is not persisted and is
 * overwritten on the next load.
 */
package com.lantevik.LogiHelpV2.support;

import app.codec.PrefsHelper;

public class OrderSettings {
	public int orderShowTime;
	public boolean orderVibration;
	public int orderVibrationUseType;
	public boolean orderSound;
	public int orderSoundUseType;
	public int orderSoundAfterSecond;
	public int orderSoundId;
	
	public boolean allocOrderSound;
	public int allocOrderSoundId;
	
	public boolean backgroundOrderView;
	public boolean orderlistOrderView;
	public boolean orderlistDirectAllocate;
	public boolean nfcShuttle;
	
	/**
	 * Loading here means a new instance always reflects the preferences stored at that moment.
	 */
	public OrderSettings() {
		loadSettings();
	}

	/**
	 * Defaults apply when a key is missing; with nothing stored, orderShowTime and
	 * orderSoundAfterSecond are 5000, vibration, sound and the alloc-order sound are on, and the
	 * background, order-list and NFC options are off. Calling this again discards field changes
	 * that were not saved through a setter.
	 */
	public void loadSettings() {
		orderShowTime = PrefsHelper.getIntPref(AppState.appContext, "nOrderShowTime", 5000);
		orderVibration = PrefsHelper.getBooleanPref(AppState.appContext, "bOrderVibration", true);
		orderVibrationUseType = PrefsHelper.getIntPref(AppState.appContext, "nOrderVibrationUseType", 0);
		PrefsHelper.getIntPref(AppState.appContext, "nVibrationAfterSecond", 5000);
		orderSound = PrefsHelper.getBooleanPref(AppState.appContext, "bOrderSound", true);
		orderSoundUseType = PrefsHelper.getIntPref(AppState.appContext, "nOrderSoundUseType", 0);
		orderSoundAfterSecond = PrefsHelper.getIntPref(AppState.appContext, "nOrderSoundAfterSecond", 5000);
		orderSoundId = PrefsHelper.getIntPref(AppState.appContext, "nOrderSound", 0);
		allocOrderSound = PrefsHelper.getBooleanPref(AppState.appContext, "bAllocOrderSound", true);
		allocOrderSoundId = PrefsHelper.getIntPref(AppState.appContext, "nAllocOrderSound", 0);
		PrefsHelper.getBooleanPref(AppState.appContext, "bShowNearRider", true);
		backgroundOrderView = PrefsHelper.getBooleanPref(AppState.appContext, "bBackgroundOrderView", false);
		orderlistOrderView = PrefsHelper.getBooleanPref(AppState.appContext, "bOrderlistOrderView", false);
		orderlistDirectAllocate = PrefsHelper.getBooleanPref(AppState.appContext, "bOrderlistDirectAllocate", false);
		nfcShuttle =  PrefsHelper.getBooleanPref(AppState.appContext, "bNFCShuttle", false);
	}
	/**
	 * Each setter writes before assigning, and its key must match the one read in loadSettings, or
	 * the value reverts on the next load.
	 */
	public void setAllocOrderSound(boolean value) {
		PrefsHelper.putBooleanPref(AppState.appContext, "bAllocOrderSound", value);
		allocOrderSound = value;
	}
	public void setAllocOrderSoundId(int id){
		PrefsHelper.putIntPref(AppState.appContext, "nAllocOrderSound", id);
		allocOrderSoundId = id;
	}
	public void setBackgroundOrderView(boolean value){
		PrefsHelper.putBooleanPref(AppState.appContext, "bBackgroundOrderView", value);
		backgroundOrderView = value;
	}
	public void setNfcShuttle(boolean value){
		PrefsHelper.putBooleanPref(AppState.appContext, "bNFCShuttle", value);
		nfcShuttle = value;
	}
	public void setOrderSound(boolean value) {
		PrefsHelper.putBooleanPref(AppState.appContext, "bOrderSound", value);
		orderSound = value;
	}
	public void setOrderSoundId(int id){
		PrefsHelper.putIntPref(AppState.appContext, "nOrderSound", id);
		orderSoundId = id;
	}
	public void setOrderSoundUseType(int useType){
		PrefsHelper.putIntPref(AppState.appContext, "nOrderSoundUseType", useType);
		orderSoundUseType = useType;
	}
	public void setOrderlistDirectAllocate(boolean value){
		PrefsHelper.putBooleanPref(AppState.appContext, "bOrderlistDirectAllocate", value);
		orderlistDirectAllocate = value;
	}
	public void setOrderlistOrderView(boolean value){
		PrefsHelper.putBooleanPref(AppState.appContext, "bOrderlistOrderView", value);
		orderlistOrderView = value;
	}
	public void setOrderVibration(boolean value) {
		PrefsHelper.putBooleanPref(AppState.appContext, "bOrderVibration", value);
		orderVibration = value;
	}	
	public void setOrderVibrationUseType(int useType){
		PrefsHelper.putIntPref(AppState.appContext, "nOrderVibrationUseType", useType);
		orderVibrationUseType = useType;
	}
}
