/*
 * Holds process-wide static state: the application context, shared settings objects, a timestamp
 * and the current location tracker. It also defines plain data classes with public fields for
 * messages, stations, order notices, via points and order records. Nothing synchronizes access to
 * these fields. The Serializable classes fix serialVersionUID, so serialized instances stay
 * compatible while that value is unchanged.
 */
package com.lantevik.LogiHelpV2.support;

import android.content.Context;

import com.lantevik.LogiHelpV2.data.LocationTracker;
import com.lantevik.LogiHelpV2.data.SoundPlayer2;

import java.io.Serializable;

public class AppState {
	/**
	 * OrderSettings reads and writes every preference through this context, so it must be assigned
	 * before an OrderSettings is created.
	 */
	public static Context appContext;
	public static SoundPlayer2 preferences;
	public static OrderSettings orderSettings;
	public static Long timestamp;
	
	public static class Message2 {
		public int type;
		public long time;
		public String title;
		public String body;
	}

	public static class Station {
		public int id;
		public String name;
		public String address;
		public int distance;
		public int fare;
		public int count;
		public int type;
		public int posX;
		public int posY;
		public int startTime;
		public int endTime;
	}

	public static class Point {
		public int time;
		public int count;
	}

	public static class Tag {
		public String date;
		public int count;
	}

	public static class OrderNotice implements Serializable {
		static final long serialVersionUID = 1000000L;
		public int nSlot;
		public String strTitle;
		public String strText;
		public String strChoice1;
		public String strChoice2;
		public String strChoice3;
		public String strChoice4;
		public int nID;
		public String dtLog;
		public int nType;
		public boolean bHasEtc;
	}

	public static class ViaPoint implements Serializable {
		static final long serialVersionUID = 1000000L;
		public int Seq;
		public String Poi;
		public int    PosX;
		public int    PosY;
		public String ViaName;
	}

	public static class OrderRecord implements Serializable {
		static final long serialVersionUID = 1000000L;
		public String date;
		public String time;
		public String dateStart;
		public String timeStart;
		public String dateFinish;
		public String timeFinish;
		public int nRecvNumber;
		public String strStart;
		public String strDest;
		public int nDistance;
		public int nPosX;
		public int nPosY;
		public int nCharge;
		public int nPayType;
		public boolean bCarStick;
		public int nState;
		public String strVia1;
		public String strVia2;
		public String strVia3;
		public boolean bTran;
		public boolean bUpdate;
		public int nNowWatch;
		public int nTNo;
		public int orderState;
		public String strEtc;
		/**
		 * The Poi strings default to empty rather than null.
		 */
		public String strStartPoi = "";
		public String strStartPoiDetail = "";
		public String strDestPoi = "";
		public String strDestPoiDetail = "";
		public boolean bCorp;
		public int nAfterPayType;
		public boolean bDeleted;
		public boolean bTestOrder;
	}

	public static class CarType {
		/**
		 * Any type other than 1, 2 or 3 gives an empty string.
		 */
		public static final String typeName(int carType) {
			String typeName = "";
			switch (carType) {
				case 1: typeName ="순환차"; break;
				case 2: typeName ="기동차"; break;
				case 3: typeName ="지원차"; break;
			}
			return typeName;
		}
	}

	public static final byte[] cipherBytes = new byte[] {
		0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
	};

	public static final byte[] hexDigits = new byte[] {
		0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37,   0x38, 0x39, 0x41, 0x42, 0x43, 0x44, 0x45, 0x46
	};

	/**
	 * Null until assigned, so readers must handle null.
	 */
	public static LocationTracker CurrentLocation = null;
}
