/*
 * Defines the string and integer codes that name regions, device models, support levels and
 * product kinds, and a mutable record describing one networked device: names, addresses, port,
 * feature flags, model year and device type. The record's identity under equals and hashCode rests
 * on exactly three fields: MAC, IP and model name, compared case-sensitively. totallyEqual is a
 * stricter check that compares every field, mostly ignoring letter case. All fields are public and
 * unchecked, so any caller can change them at any time.
 */
package com.sec.android.app.qwertyremocon.rccore;

/**
 * Mixes two roles. The static constants are shared lookup codes; each instance is a plain data
 * holder that needs no set-up order beyond the constructor.
 */
public class TVINFO
{
	//////////////////////////////////// AREA_XX /////////////////////////////////////
	public static final String AREA_READY				= "AREA_READY";
	/**
	 * Each area constant's value is exactly its own name spelled as a string, so a stored area
	 * value can be matched with String.equals against these constants, or logged readably, without
	 * a separate lookup table.
	 */
	public static final String AREA_READY_TTX			= "AREA_READY_TTX";
	public static final String AREA_US					= "AREA_US";
	public static final String AREA_KO					= "AREA_KO";
	public static final String AREA_EU					= "AREA_EU";
	public static final String AREA_CHINA				= "AREA_CHINA";
	public static final String AREA_BRAZIL				= "AREA_BRAZIL";
	public static final String AREA_ITALY				= "AREA_ITALY";
	public static final String AREA_TAIWAN				= "AREA_TAIWAN";
	public static final String AREA_HONGKONG			= "AREA_HONGKONG";
	public static final String AREA_BD_EU				= "AREA_BD_EU";
	public static final String AREA_BD_KO				= "AREA_BD_KO";
	public static final String AREA_BD_US				= "AREA_BD_US";
	public static final String AREA_BD_RUS				= "AREA_BD_RUS";
	public static final String AREA_BD_CAN				= "AREA_BD_CAN";
	public static final String AREA_BD_CHI				= "AREA_BD_CHI";
	public static final String AREA_BD_ASIA 			= "AREA_BD_ASIA";
	public static final String AREA_BD_AUS				= "AREA_BD_AUS";
	public static final String AREA_BD_IRAN				= "AREA_BD_IRAN";
	public static final String AREA_BD_AME				= "AREA_BD_AME";	
	//////////////////////////////////// TV models /////////////////////////////////////
	public static final int TV_MODEL_NOT_SUPPORT = -1;
	/**
	 * Support levels run 0 to 3 in steps of one. TV_MODEL_NOT_SUPPORT, declared just above as -1,
	 * sits below this range, so a negative value cannot collide with any support level.
	 */
	public static final int TV_SUPPORT_NONE =0; //0x00
	public static final int TV_SUPPORT_REMOCON =1; //0x01
	public static final int TV_SUPPORT_INTERACTIVE =2; //0x02
	public static final int TV_SUPPORT_2NDTV =3; //0x03

	/**
	 * At -100 this value lies outside every model index range declared below, all of which start
	 * at 0 or higher.
	 */
	public static final int TV_DEMO_PLAY = -100;

	/**
	 * Model indices are consecutive integers starting at 0. The trailing comment on each line
	 * repeats the same value in hex, for example 10 is 0x0A and 31 is 0x1F; keep both in step if a
	 * value is ever changed.
	 */
	public static final int TV_MODEL_US = 0;			// 0x00
	public static final int TV_MODEL_US_EXCLUSIVE = 1;	// 0x01
	public static final int TV_MODEL_US_3D = 2;			// 0x02
	public static final int TV_MODEL_KO_3D = 3;			// 0x03
	public static final int TV_MODEL_KO = 4;			// 0x04
	public static final int TV_MODEL_EU_3D = 5;			// 0x05
	public static final int TV_MODEL_EU_SRS = 6;		// 0x06
	public static final int TV_MODEL_EU = 7;			// 0x07
	public static final int TV_MODEL_ITALY_3D = 8;		// 0x08
	public static final int TV_MODEL_ITALY = 9;			// 0x09
	public static final int TV_MODEL_BRAZIL_3D = 10;	// 0x0A
	public static final int TV_MODEL_BRAZIL = 11;		// 0x0B
	public static final int TV_MODEL_READY_3D = 12;		// 0x0C
	public static final int TV_MODEL_READY = 13;		// 0x0D
	public static final int TV_MODEL_READY_NOTTX_3D = 14;	// 0x0E
	public static final int TV_MODEL_READY_NOTTX = 15;		// 0x0F
	public static final int TV_MODEL_CHINA_3D = 16;			// 0x10
	public static final int TV_MODEL_CHINA = 17;			// 0x11
	public static final int TV_MODEL_TAIWAN_3D = 18;		// 0x12
	public static final int TV_MODEL_TAIWAN = 19;			// 0x13
	public static final int MODEL_US_1180 = 20;			// 0x14
	public static final int MODEL_US_1060_BBY = 21;		// 0x15
	public static final int MODEL_US_1060_3D = 22;		// 0x16
	public static final int MODEL_US_1060 = 23;			// 0x17
	public static final int MODEL_US_1060_5550 = 24;		// 0x18
	public static final int MODEL_US_1060_5500 = 25;		// 0x19
	public static final int MODEL_KO_1180 = 26;			// 0x1A
	public static final int MODEL_KO_1060_3D = 27;		// 0x1B
	public static final int MODEL_KO_1060 = 28;			// 0x1C
	public static final int MODEL_KO_1060_5550 = 29;		// 0x1D
	public static final int MODEL_KO_1060_5500 = 30;		// 0x1E
	public static final int MODEL_EU_1180 = 31;			// 0x1F
	public static final int MODEL_EU_1060 = 32;			// 0x20
	public static final int MODEL_EU_1050_3D = 33;		// 0x21
	public static final int MODEL_EU_1050 = 34;			// 0x22
	public static final int MODEL_EU_1050_5000 = 35;		// 0x23
	public static final int MODEL_ITALY_1180 = 36;		// 0x24
	public static final int MODEL_ITALY_1060 = 37;		// 0x25
	public static final int MODEL_ITALY_1050_3D = 38;	// 0x26
	public static final int MODEL_ITALY_1050 = 39;		// 0x27
	public static final int MODEL_BRAZIL_1180 = 40;		// 0x28
	public static final int MODEL_BRAZIL_1060 = 41;		// 0x29
	public static final int MODEL_BRAZIL_1050_5500 = 42;	// 0x2A
	public static final int MODEL_BRAZIL_1050_5000 = 43;	// 0x2B
	public static final int MODEL_READY_1180 = 44;		// 0x2C
	public static final int MODEL_READY_1060 = 45;		// 0x2D
	public static final int MODEL_READY_1050_3D = 46;	// 0x2E
	public static final int MODEL_READY_1050 = 47;		// 0x2F
	public static final int MODEL_READY_1050_5010 = 48;	// 0x30
	public static final int MODEL_READY_NOTTX_1180 = 49;		// 0x31
	public static final int MODEL_READY_NOTTX_1060 = 50;		// 0x32
	public static final int MODEL_READY_NOTTX_1050_3D = 51;	// 0x33
	public static final int MODEL_READY_NOTTX_1050 = 52;		// 0x34
	public static final int MODEL_READY_NOTTX_1050_4000 = 53;// 0x35
	public static final int MODEL_CHINA_1180 = 54;			// 0x36
	public static final int MODEL_CHINA_1060 = 55;			// 0x37
	public static final int MODEL_CHINA_1050_3D = 56;		// 0x38
	public static final int MODEL_CHINA_1050 = 57;			// 0x39
	public static final int MODEL_TAIWAN_1060 = 58;			// 0x3A
	public static final int MODEL_TAIWAN_1050_3D = 59;		// 0x3B
	public static final int MODEL_TAIWAN_1050 = 60;			// 0x3C
	public static final int MODEL_TAIWAN_1050_4000 = 61;		// 0x3D
	//////////////////////////////////// 2012 TV models /////////////////////////////////////

	public static final int TV_2012_US_1240_MEDIA_3D_PC = 62;	// 0x3E
	/**
	 * The 2012 indices continue the count with no gap. MODEL_TAIWAN_1050_4000 ends at 61 and the
	 * first 2012 entry just above is 62.
	 */
	public static final int TV_2012_US_1250_SEARCH_MSEPC = 63;	// 0x3F
	public static final int TV_2012_US_1260_SEARCH_MSSPC = 64;	// 0x40
	public static final int TV_2012_US_1260_SEARCH_M3EPC = 65;	// 0x41
	public static final int TV_2012_US_1250B_SEARCH_M3SPC = 66;	// 0x42
	public static final int TV_2012_US_1260_HISTORYBAR_S3EPC = 67;	// 0x43
	public static final int TV_2012_US_1250_SEARCH_M3EPC = 68;	// 0x44
	public static final int TV_2012_US_1250B_HISTORY_SCSP3_SMARTCONTROL = 69;	// 0x45
	public static final int TV_2012_KR_1260_HISTROYBAR_SGEP3 = 70;	// 0x46
	public static final int TV_2012_KR_1260_SEARCH_G3EPF = 71;	// 0x47
	public static final int TV_2012_KR_1250_SEARCH_G3EPF = 72;	// 0x48
	public static final int TV_2012_KR_1250_SEARCH_GPEPF = 73;	// 0x49
	public static final int TV_2012_KR_1240_GUIDE_3P = 74;	// 0x4A
	public static final int TV_2012_KR_1250B_HISTORY_SCSP3_SMARTCONTROL = 75;	// 0x4B
	public static final int TV_2012_KR_1260_HISTORY_SCSP3_SMARTCONTROL = 76;	// 0x4C
	public static final int TV_2012_EU_1240_GUIDE_3A = 77;	// 0x4D
	public static final int TV_2012_EU_1250_GUIDE_S3EPA = 78;	// 0x4E
	public static final int TV_2012_EU_1250_GUIDE_SDEPA = 79;	// 0x4F
	public static final int TV_2012_EU_1270_GUIDE_S3SPA = 80;	// 0x50
	public static final int TV_2012_EU_1270_GUIDE_SHEA3 = 81;	// 0x51
	public static final int TV_2012_EU_1250B_GUIDE_FCSA3_SMARTCONTROL = 82;	// 0x52
	public static final int TV_2012_ITALY_1250_GUIDE_SPEDA	 = 83;	// 0x53
	public static final int TV_2012_ITALY_1250_GUIDE_S3EDA	 = 84;	// 0x54
	public static final int TV_2012_ITALY_1270_GUIDE_HISTORYBAR	 = 85;	// 0x55
	public static final int TV_2012_ITALY_1250B_GUIDE_CASD3_SMARTCONTROL	 = 86;	// 0x56
	public static final int TV_2012_BRAZIL_1240_GUIDE_3C	 = 87;	// 0x57
	public static final int TV_2012_BRAZIL_1250_GUIDE_SMEPC	 = 88;	// 0x58
	public static final int TV_2012_BRAZIL_1250_GUIDE_S3EPC = 89;	// 0x59
	public static final int TV_2012_BRAZIL_1270_HISTORYBAR_S3EGC	 = 90;	// 0x5A
	public static final int TV_2012_BRAZIL_1250B_HISTORY_SCSG3_SMARTCONTROL	 = 91;	// 0x5B
	public static final int TV_2012_READY_TTX_1240_MEDIA_HDMI_P3	 = 92;	// 0x5C
	public static final int TV_2012_READY_TTX_1250_SEARCH_HPEPS	 = 93;	// 0x5D
	public static final int TV_2012_READY_TTX_1250_SEARCH_H3EPS	 = 94;	// 0x5E
	public static final int TV_2012_READY_TTX_1270_HISTORYBAR_S3EPH	 = 95;	// 0x5F
	public static final int TV_2012_READY_TTX_1250B_HISTORY_SCSP3_SMARTCONTROL	 = 96;	// 0x60
	public static final int TV_2012_READY_1240_HDMI_3P = 97;	// 0x61
	public static final int TV_2012_READY_1250_SEARCH_H3EPS	 = 98;	// 0x62
	public static final int TV_2012_READY_1250_SEARCH_HPEPS	 = 99;	// 0x63
	public static final int TV_2012_READY_1250B_HISTORY_SCSP3_SMARTCONTROL	 = 100;	// 0x64
	public static final int TV_2012_CHINA_1240_MEDIA_GUIDE_3P	 = 101;	// 0x65
	public static final int TV_2012_CHINA_1250_SEARCH_GDEPS	 = 102;	// 0x66
	public static final int TV_2012_CHINA_1250_SEARCH_G3EPA	 = 103;	// 0x67
	public static final int TV_2012_CHINA_1270_HISTORYBAR_S3EGA	 = 104;	// 0x68
	public static final int TV_2012_CHINA_1250B_HISORY_SCSG3_SMARTCONTROL	 = 105;	// 0x69
	public static final int TV_2012_TAIWAN_1250_SEARCH_GSEPA	 = 106;	// 0x6A
	public static final int TV_2012_TAIWAN_1250_SEARCH_G3EPA	 = 107;	// 0x6B
	public static final int TV_2012_TAIWAN_1270_HISTORYBAR_S3EGA	 = 108;	// 0x6C
	public static final int TV_2012_TAIWAN_1250B_HISTORY_SCSG3_SMARTCONTROL	 = 109;	// 0x6D
	public static final int TV_2012_HONGKONG_1240_GUIDE_3A	 = 110;	// 0x6E
	public static final int TV_2012_HONGKONG_1250_GUIDE_SDEPA	 = 111;	// 0x6F
	public static final int TV_2012_HONGKONG_1250_GUIDE_S3EPA	 = 112;	// 0x70
	public static final int TV_2012_HONGKONG_1270_GUIDE_S3EPA	 = 113;	// 0x71
	public static final int TV_2012_HONGKONG_1250B_GUIDE_FCSA3_SMARTCONTROL = 114;	// 0x72
	
	//////////////////////////////////// MFM /////////////////////////////////////
	public static final int MFM_2012_KO_AA59_00618A = 115;		// 0x73
	public static final int MFM_2012_US_AA59_00620A = 116;		// 0x74
	public static final int MFM_2012_EU_AA59_00621A = 117;		// 0x75
	/**
	 * This is the last MFM index, 118, one below TV_MODEL_MAX (119). Together, the TV, 2012 and
	 * MFM constants therefore fill 0 through 118 with no holes.
	 */
	public static final int MFM_2012_BR_AA59_00623A = 118;		// 0x76
	//////////////////////////////////// ETC /////////////////////////////////////
	public static final int TV_MODEL_MAX = 119;	// 0x77

	//////////////////////////////////// BLURAY /////////////////////////////////////
	public static final int BD_MODEL_P_3D= 120;	// 0x78
	/**
	 * Blu-ray and home-theater indices start at 120, one past TV_MODEL_MAX. A model value of 119
	 * or below is therefore never one of these disc-player or home-theater codes.
	 */
	public static final int BD_MODEL_P = 121;	// 0x79
	public static final int BD_MODEL_P_5300 = 122;//0x7A
	public static final int BD_MODEL_HTS_3D_7_1 = 123;//0x7B
	public static final int BD_MODEL_HTS_3D_5_1 = 124;//0x7C
	public static final int BD_MODEL_HTS_3D_2_1 = 125;//0x7D
	public static final int BD_MODEL_HTS_5_1 = 126;//0x7E
	public static final int BD_MODEL_HTS_2_1 = 127;//0x7F
	public static final int BD_MODEL_PVR = 128;//0x80
	public static final int BD_MODEL_XR = 129;//0x81
	public static final int BD_MODEL_PVR_T7800 = 130;//0x82
	public static final int BD_US_6500_1242 = 131;//0x83
	public static final int BD_US_5700_6000_1241 = 132;//0x84
	public static final int BD_US_5300_1241 = 133;//0x85
	public static final int HT_US_4500_6500_1251 = 134;//0x86
	public static final int HT_US_5300_1241 = 135;//0x87
	public static final int BD_AME_6500_1242 = 136;//0x88
	public static final int BD_AME_5500_6000_1241 = 137;//0x89
	public static final int BD_AME_5300_1241 = 138;//0x8A
	public static final int HT_AME_4500_5500_1251 = 139;//0x8B
	public static final int HT_AME_6500_1251 = 140;//0x8C
	public static final int HT_AME_5300_1241 = 141;//0x8D
	public static final int BD_ASIA_6500_1242 = 142;//0x8E
	public static final int BD_ASIA_5500_6000_1241 = 143;//0x8F
	public static final int BD_ASIA_5300_1241 = 144;//0x90
	public static final int HT_ASIA_6200_6500_1251 = 145;//0x91
	public static final int HT_ASIA_4500_5500_1251 = 146;//0x92
	public static final int HT_ASIA_5300_1241 = 147;//0x93
	public static final int BD_AUS_8900_1251 = 148;//0x94
	public static final int BD_AUS_6500_1242 = 149;//0x95
	public static final int BD_AUS_5500_6000_1241 = 150;//0x96
	public static final int BD_AUS_5300_1241 = 151;//0x97
	public static final int HT_AUS_4500_6500_1251 = 152;//0x98
	public static final int HT_AUS_3500_1241 = 153;//0x99
	public static final int BD_CAN_6500_1242 = 154;//0x9A
	public static final int BD_CAN_5500_6000_1241 = 155;//0x9B
	public static final int BD_CAN_5300_1241 = 156;//0x9C
	public static final int BD_CAN_5700_CINEMA_1241 = 157;//0x9D
	public static final int HT_CAN_4500_6500_1251 = 158;//0x9E
	public static final int HT_CAN_3500_1241 = 159;//0x9F
	public static final int BD_CHI_5500_5900_1241 = 160;//0xA0
	public static final int BD_CHI_5300_1241 = 161;//0xA1
	public static final int BD_CHI_6500_1241 = 162;//0xA2
	public static final int HT_CHI_6750_1251 = 163;//0xA3
	public static final int BD_EU_8900_1251 = 164;//0xA4
	public static final int BD_EU_7900_1251 = 165;//0xA5
	public static final int BD_EU_6500_1242 = 166;//0xA6
	public static final int BD_EU_5500_6000_1241 = 167;//0xA7
	public static final int BD_EU_5300_1241 = 168;//0xA8
	public static final int HT_EU_4500_8200_1251 = 169;//0xA9
	public static final int HT_EU_3500_1241 = 170;//0xAA
	public static final int BD_IRAN_6500_1242 = 171;//0xAB
	public static final int BD_IRAN_5500_6000_1241 = 172;//0xAC
	public static final int BD_IRAN_5300_1241 = 173;//0xAD
	public static final int HT_IRAN_6200_6500_1251 = 174;//0xAE
	public static final int HT_IRAN_4500_5500_1251 = 175;//0xAF
	public static final int HT_IRAN_5300_1241 = 176;//0xB0
	public static final int BD_KO_5500_6000_1241 = 177;//0xB1
	public static final int HT_KO_4500_6500_1251 = 178;//0xB2
	public static final int HT_KO_3500_1241 = 179;//0xB3
	public static final int BD_RUS_6500_1242 = 180;//0xB4
	public static final int BD_RUS_5500K_1242 = 181;//0xB5
	public static final int BD_RUS_5500_6000_1241 = 182;//0xB6
	public static final int BD_RUS_5300_1241 = 183;//0xB7
	public static final int HT_RUS_6200_8200_1251 = 184;//0xB8
	public static final int HT_RUS_4500_5500_1251 = 185;//0xB9
	public static final int HT_RUS_5300_1241 = 186;//0xBA
	public static final int TV_MODEL_SDK = 187;	//0xBB
	/**
	 * This value, 188, is one past TV_MODEL_SDK (187). The values 0 through 187 make 188 codes,
	 * and 119 among them is TV_MODEL_MAX rather than a model.
	 */
	public static final int DEVICE_MODEL_MAX = 188; 

	/**
	 * The 2014 codes jump to 400–403, well above DEVICE_MODEL_MAX. They stay outside the 0–187
	 * block, so no older index can equal one of them.
	 */
	public static final int TV_MODEL_2014 = 400; 
	public static final int BD_MODEL_BDP_2014 = 401;
	public static final int BD_MODEL_HTS_2014 = 402;
	public static final int BD_MODEL_PVR_2014 = 403;
	//////////////////////////////////// 디바이스 종류  /////////////////////////////////////
	public static final int DEVICE_2011 = 1;		// DEVICE_YEAR 2011
	public static final int DEVICE_2012 = 2;		// DEVICE_YEAR 2012
	public static final int DEVICE_TV = 0;			//0x00
	public static final int DEVICE_BD = 1;			//0x01
	/**
	 * Product types are numbered 0 to 7 in the order declared. Values 1 to 5 are disc or receiver
	 * kinds, while 6 and 7 cover other devices.
	 */
	public static final int DEVICE_PRODUCT_TYPE_TV = 0;			//0x00
	public static final int DEVICE_PRODUCT_TYPE_BD_ST_PVR = 1;	//0x01
	public static final int DEVICE_PRODUCT_TYPE_BD_PVR = 2;		//0x02
	public static final int DEVICE_PRODUCT_TYPE_BD_PALYER = 3;	//0x03
	public static final int DEVICE_PRODUCT_TYPE_BD_HTS = 4;		//0x04
	public static final int DEVICE_PRODUCT_TYPE_BD_RECIEVER = 5;	//0x05
	public static final int DEVICE_PRODUCT_TYPE_ETC_MFM = 6;	//0x06
	public static final int DEVICE_PRODUCT_TYPE_ETC_LFD = 7;	//0x07
		
	/**
	 * With no arguments, every String field stays null, every int stays 0 and every boolean stays
	 * false. equals, hashCode and toString all accept those null strings without throwing.
	 */
	public TVINFO()
	{
	}

	/**
	 * These fields are public and mutable. Because equals and hashCode read m_szMAC, m_szIP and
	 * m_szModelName, changing any of them while the object sits in a HashSet or serves as a
	 * HashMap key leaves it filed under its old hash, and later lookups will miss it.
	 */
	public String m_szName;
	public String  m_szMAC;						// Station MAC
	public String  m_szIP;
	public int   m_nPort;
	public int   m_nType;
	public boolean m_bTTX;						// Support TTX
	public boolean m_bMHP;						// Support MHP
	public int m_nSupportFunction;
	public int m_nModelYear;			// model year info
	public int m_nDeviceType;		// device type
	public String  m_szModelName;
	public String  m_szBluetoothMAC;
	public String  m_P2PMAC;
	
	/**
	 * The parameter order differs from the field order. The model name comes second, and the IP
	 * comes before the MAC, so callers must pass szIP third and szMAC fourth. Each argument is
	 * assigned straight to its field with no checks, and strings are stored by reference.
	 */
	public TVINFO(String szName, String szModelName, String szIP, String szMAC, int nPort,
			int nType, boolean bTTX, boolean bMHP, int nSupportFunction, int nModelYear, int nDeviceType, String szBluetoothMAC, String P2PMAC)
	{
		m_szName = szName;
		m_szModelName = szModelName;
		m_szIP = szIP;
		m_szMAC = szMAC;
		m_nPort = nPort;
		m_nType = nType;
		m_bTTX = bTTX;
		m_bMHP = bMHP;
		m_nSupportFunction = nSupportFunction;
		m_nModelYear = nModelYear;
		m_nDeviceType = nDeviceType;
		m_szBluetoothMAC = szBluetoothMAC;
		m_P2PMAC = P2PMAC;
	}
	
	@Override
	public boolean equals(Object o)
	{
		// instanceof is false for a null argument, so equals(null) returns false without a cast.
		// Subclass instances pass this test.
		if(!(o instanceof TVINFO))
			return false;

		// Only MAC, IP and model name decide equality, each compared case-sensitively, with two
		// nulls counting as equal. For example, two records with the same MAC, IP and model but
		// different names or ports are equal here, while a MAC of "AA" against "aa" is not.
		return (m_szMAC == null ? ((TVINFO)o).m_szMAC == null : m_szMAC.equals(((TVINFO)o).m_szMAC))
				&& (m_szIP == null ? ((TVINFO)o).m_szIP == null : m_szIP.equals(((TVINFO)o).m_szIP))
				&& (m_szModelName == null ? ((TVINFO)o).m_szModelName == null : m_szModelName.equals(((TVINFO)o).m_szModelName));
	}
	
	@Override
	public int hashCode()
	{
		int result = 0;
		// The hash is built from the same three fields equals compares, so equal objects always
		// share a hash. The order is model name, then IP, then MAC, each step multiplying by 31. A
		// null field adds 0, so an instance with all three null hashes to 0. Int overflow simply
		// wraps around.
		result = m_szModelName != null ? m_szModelName.hashCode() : 0;
		result = result * 31 + (m_szIP != null ? m_szIP.hashCode() : 0);
		result = result * 31 + (m_szMAC != null ? m_szMAC.hashCode() : 0);
		
		return result;
	}
	
	public boolean totallyEqual(TVINFO b)
	{
		// A null argument yields false rather than an exception, because every comparison below
		// dereferences b.
		if(b == null)
			return false;

		// The result is false whenever this object's name, MAC, P2P MAC or model name is null,
		// even if b holds null in the same field. If b has null in any of those four,
		// equalsIgnoreCase(null) also returns false. Only the Bluetooth MAC and IP accept null on
		// both sides as a match. Every int and boolean field must be identical. Unlike equals,
		// strings here ignore case, so "AA:BB" and "aa:bb" match.
		return (	m_szName!=null
						&&m_szMAC!=null
						&&m_P2PMAC!=null
						&&m_szModelName!=null
						&&m_bMHP== b.m_bMHP
						&&m_nDeviceType== b.m_nDeviceType
						&&m_bTTX== b.m_bTTX
						&&m_nModelYear== b.m_nModelYear
						&&m_nPort== b.m_nPort
						&&m_nSupportFunction== b.m_nSupportFunction
						&&m_nType== b.m_nType
						&&(m_szBluetoothMAC == null ? b.m_szBluetoothMAC == null : m_szBluetoothMAC.equalsIgnoreCase(b.m_szBluetoothMAC))
						&&(m_szIP == null ? b.m_szIP == null : m_szIP.equalsIgnoreCase(b.m_szIP))
						&&m_szName.equalsIgnoreCase(b.m_szName)
							&&m_szMAC.equalsIgnoreCase(b.m_szMAC)
							&&m_P2PMAC.equalsIgnoreCase(b.m_P2PMAC)
							&&m_szModelName.equalsIgnoreCase(b.m_szModelName));
	}

	@Override
	public String toString()
	{
		// Null fields print as the text "null". Port, type, TTX and MHP flags, support function,
		// model year and device type are left out, so two different records can produce the same
		// string.
		return "Name: " + m_szName + "; ModelName: " + m_szModelName
				+ "; sz_MAC: " + m_szMAC + "; Blu..MAC: " + m_szBluetoothMAC +"; IP: " + m_szIP + "; P2PMAC: " + m_P2PMAC;
	}
}
