/*
 * Holds the app's process-wide configuration in static fields and lists: device type, hardware
 * variant, audio flags and one encoder parameter set per video input. SetAppConfig must run first;
 * it records the device type, detects the hardware variant from Build.MODEL and applies per-device
 * defaults. LoadConfig then reads the "setting" SharedPreferences, builds the IPC list and the
 * video lists, and overrides the audio flags. The Set and Change methods afterwards edit those
 * shared video entries in place, and SaveConfig writes back a subset through an editor that an
 * optional InterfaceConfig callback can extend.
 */
package com.lanrator.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;

public class IactiveAppConfig {
    public static final String TAG = "IactiveAppConfig";
    public static final String PREFERENCE_NAME = "setting";
    /**
     * Optional hook set by SetAppConfig; when non-null it is called at the end of LoadConfig and
     * before the commit in SaveConfig.
     */
    public static InterfaceConfig mConfigInterface = null;

    /**
     * Stays -1 until SetAppConfig accepts a type in the Device_Hisi..Device_Phone range, which is
     * what AppInit tests.
     */
    public static int m_DeviceType = -1;
    /**
     * Set by InitHardWareType and read by GetDefaultViMode and LoadConfig to choose which cameras
     * get configs.
     */
    public static int m_HardWareType_Version = 1;
    public static int m_defaultPlayDevice;
    public static int m_defaultRecordDevice;
    public static int mAudioRecordVolume;
    public static float m_fAudioAgc;
    public static int m_echoTime;
    public static boolean m_bAEC;
    public static boolean m_bHisiEnableUsbPlay;
    public static boolean m_bHisiEnableUsbRecord;
    public static boolean m_bNGC;
    public static boolean m_bDSV;
    public static boolean m_bDirectEncode;
    public static boolean m_bDoubleDisplayDevice;
    public static boolean m_bHengPing;
    /**
     * Pipe-separated list of width*height pairs, set by InitDefaultConfig for both device types.
     */
    public static String m_strMainSupportResolution;
    public static String m_strContentSupportResolution;
    /**
     * During LoadConfig on Hisi this first holds the input device code read from preferences, then
     * is overwritten with the camera index, so its meaning depends on whether LoadConfig has
     * finished.
     */
    public static int m_nMainVideoDevice;
    public static int m_nContentVideoDevice;
    public static int m_nDShareVideoDevice;
    public static int m_nOtherVideoDevice1;
    public static int m_nVideoEncCmpMode;

    /**
     * Shared static lists that are only appended to here; nothing in this class clears them, so
     * each LoadConfig call adds further entries.
     */
    public static ArrayList<IPCParameterConfig> mIPCParameterList;
    public static ArrayList<VideoParameterConfig> mVideoParameterList;
    public static ArrayList<DeviceParameterConfig> mConfigVideoParameterList;

    static {
        mIPCParameterList = new ArrayList<IactiveAppConfig.IPCParameterConfig>();
        mVideoParameterList = new ArrayList<VideoParameterConfig>();
        mConfigVideoParameterList = new ArrayList<DeviceParameterConfig>();
        // Until LoadConfig runs, this holds the camera index rather than a device code, the same
        // as after loading.
        m_nDShareVideoDevice = IactiveAppMacro.DSHARE_CAMERA;
    }


    /**
     * Pairs a config ID with its encoder parameters; the parameter object is the same instance
     * that is also added to mVideoParameterList, so edits made through either list show up in
     * both.
     */
    public static class DeviceParameterConfig {
        public VideoParameterConfig mVConfigParameter;
        public int m_nConfigID;
    }

    public static class IPCParameterConfig {
        public String mIPCName;
        public String mIPCUrl;
        public String mIPCUser;
        public String mIPCPass;
        public boolean mIPCPlayVoice;
        public boolean mIPCSendVoice;
        public int mIPCFromOnvif;
    }

    public static class VideoParameterConfig {
        public int m_nDeviceType;
        public int m_nEncWidth;
        public int m_nEncHeight;
        public int m_nBitRate;
        public int m_nFps;
        /**
         * Counted in frames, not seconds; ReadVideoConfigParameter sets it to ten seconds' worth
         * of frames.
         */
        public int m_nKeyFrameInterval;
        public int m_nQuality;
        public String mCameraName;
        public IPCParameterConfig mIPCParameter;
    }

    /**
     * True only after a successful SetAppConfig, because m_DeviceType starts at -1.
     */
    public static boolean AppInit() {
        return m_DeviceType >= IactiveAppMacro.Device_Hisi && m_DeviceType <= IactiveAppMacro.Device_Phone;
    }

    /**
     * An out-of-range type is ignored silently, leaving every field unchanged; a caller that skips
     * this leaves the hardware variant at its initial value for LoadConfig.
     */
    public static void SetAppConfig(InterfaceConfig configInterface, int nDeviceType) {
        if (nDeviceType >= IactiveAppMacro.Device_Hisi && nDeviceType <= IactiveAppMacro.Device_Phone) {
            m_DeviceType = nDeviceType;
            mConfigInterface = configInterface;
            InitHardWareType();
            InitDefaultConfig();
        }
    }

    /**
     * An exact match of Build.MODEL against two model strings picks V3000 or V2300; every other
     * device, phones included, falls back to V2100, so HardWareType_VMobile is never set here.
     */
    private static void InitHardWareType() {
        if ("IA-CFT-3000".equals(Build.MODEL)) {
            m_HardWareType_Version = IactiveAppMacro.HardWareType_V3000;
        } else if ("IA-CFT-2300U".equals(Build.MODEL)) {
            m_HardWareType_Version = IactiveAppMacro.HardWareType_V2300;
        } else {
            m_HardWareType_Version = IactiveAppMacro.HardWareType_V2100;
        }
    }

    /**
     * Defaults set here can be replaced later: LoadConfig overwrites m_bAEC outright and reads NGC
     * and DSV using these values as fallbacks. The Hisi branch leaves m_defaultPlayDevice
     * untouched, and the Phone branch leaves the USB flags untouched.
     */
    private static void InitDefaultConfig() {
        if (m_DeviceType == IactiveAppMacro.Device_Hisi) {
            m_strMainSupportResolution = "1920*1080|1280*720|720*576|640*480";
            m_strContentSupportResolution = "1280*720";

            m_nVideoEncCmpMode = 3;

            m_bAEC = true;
            m_bNGC = false;
            m_bDSV = false;
            m_bDirectEncode = false;
            
            m_bHisiEnableUsbPlay = false;
            m_bHisiEnableUsbRecord = true;

            m_fAudioAgc = 1f;
            m_echoTime = 80;
            m_defaultRecordDevice = 5;
        } else if (m_DeviceType == IactiveAppMacro.Device_Phone) {
            m_strMainSupportResolution = "1920*1080|1280*720|720*576|640*480";
            m_strContentSupportResolution = "1280*720";
            m_nVideoEncCmpMode=3;

            m_bAEC = false;
            m_bNGC = false;
            m_bDSV = false;
            m_bDirectEncode = false;

            m_fAudioAgc = 1f;
            m_defaultRecordDevice = 0;
            m_defaultPlayDevice = 0;
            m_echoTime = 80;

        }
    }

    /**
     * Linear search by config ID; the first match wins and null is returned when nothing matches.
     * IDs come from ReadVideoConfigParameter, so 0, 1 or 2 for camera types and ContentChannel for
     * the DShare entry.
     */
    public static VideoParameterConfig GetVideoConfig(int nConfigID) {
        VideoParameterConfig vFindConfig = null;
        for (int i = 0; i < mConfigVideoParameterList.size(); i++) {
            DeviceParameterConfig dParameterConfig = mConfigVideoParameterList.get(i);
            VideoParameterConfig vConfig = dParameterConfig.mVConfigParameter;
            if (dParameterConfig.m_nConfigID == nConfigID) {
                vFindConfig = vConfig;
                break;
            }
        }

        return vFindConfig;

    }

    /**
     * Unlike the key-frame setters, this one does not stop at the first match, so every entry
     * carrying the ID is updated.
     */
    public static void SetVideoResolutionParameter(int nConfigID, int nWidth, int nHeight) {
        for (int i = 0; i < mConfigVideoParameterList.size(); i++) {
            DeviceParameterConfig dParameterConfig = mConfigVideoParameterList.get(i);
            VideoParameterConfig vConfig = dParameterConfig.mVConfigParameter;
            if (dParameterConfig.m_nConfigID == nConfigID) {
                vConfig.m_nEncWidth = nWidth;
                vConfig.m_nEncHeight = nHeight;
            }
        }
    }

    public static void SetAllVideoResolutionParameter(int nWidth, int nHeight) {
        for (int i = 0; i < mConfigVideoParameterList.size(); i++) {
            DeviceParameterConfig dParameterConfig = mConfigVideoParameterList.get(i);
            VideoParameterConfig vConfig = dParameterConfig.mVConfigParameter;
            vConfig.m_nEncWidth = nWidth;
            vConfig.m_nEncHeight = nHeight;
        }
    }


    /**
     * Converts seconds to a frame count using each entry's own fps; for example, 30 fps and 2
     * seconds gives 60. An ID of -1 updates every entry; any other ID updates only the first
     * match.
     */
    public static void SetVideoKeyFrameIntervalByTime(int nConfigID, int nKeyFrameIntervalSeconds) {
        for (int i = 0; i < mConfigVideoParameterList.size(); i++) {
            DeviceParameterConfig dParameterConfig = mConfigVideoParameterList.get(i);
            VideoParameterConfig vConfig = dParameterConfig.mVConfigParameter;
            if (nConfigID == -1) {
                vConfig.m_nKeyFrameInterval = vConfig.m_nFps * nKeyFrameIntervalSeconds;
            } else {
                if (nConfigID == dParameterConfig.m_nConfigID) {
                    vConfig.m_nKeyFrameInterval = vConfig.m_nFps * nKeyFrameIntervalSeconds;
                    break;
                }
            }
        }
    }

    /**
     * Only lowers rates, never raises them. With a cap of 1024, an entry at 2048 becomes 1024 and
     * is logged, while one at 512 stays as it is.
     */
    public static void ChangeMaxVideoBitRate(int nMaxBitRate) {
        for (int i = 0; i < mConfigVideoParameterList.size(); i++) {
            DeviceParameterConfig dParameterConfig = mConfigVideoParameterList.get(i);
            VideoParameterConfig vConfig = dParameterConfig.mVConfigParameter;
            if (vConfig.m_nBitRate > nMaxBitRate) {
                vConfig.m_nBitRate = nMaxBitRate;
                Log.i(TAG, "[ChangeMaxVideoBitRate] DeviceIndex:" + dParameterConfig.m_nConfigID
                      + " nMaxBitRate:" + nMaxBitRate);
            }
        }

    }

    /**
     * Same -1 means all rule as SetVideoKeyFrameIntervalByTime, but the value is stored as given
     * in frames, without scaling by fps.
     */
    public static void SetVideoKeyFrameIntervalByValue(int nConfigID, int nKeyFrameInterval) {
        for (int i = 0; i < mConfigVideoParameterList.size(); i++) {
            DeviceParameterConfig dParameterConfig = mConfigVideoParameterList.get(i);
            VideoParameterConfig vConfig = dParameterConfig.mVConfigParameter;
            if (nConfigID == -1) {
                vConfig.m_nKeyFrameInterval = nKeyFrameInterval;
            } else {
                if (nConfigID == dParameterConfig.m_nConfigID) {
                    vConfig.m_nKeyFrameInterval = nKeyFrameInterval;
                    break;
                }
            }
        }
    }

    /**
     * Compares width only, ignoring height. On equal widths the earlier entry is kept, so list
     * order, which LoadConfig fixes per hardware variant, decides ties. Returns null when the list
     * is empty.
     */
    public static VideoParameterConfig GetMaxVideoResolutionParameter() {
        VideoParameterConfig vFindConfig = null;
        if (mConfigVideoParameterList.size() != 0) {
            vFindConfig = mConfigVideoParameterList.get(0).mVConfigParameter;
            for (int i = 1; i < mConfigVideoParameterList.size(); i++) {
                DeviceParameterConfig dParameterConfig = mConfigVideoParameterList.get(i);
                VideoParameterConfig vConfig = dParameterConfig.mVConfigParameter;
                if (vConfig.m_nEncWidth > vFindConfig.m_nEncWidth) {
                    vFindConfig = vConfig;
                }
            }
        }

        return vFindConfig;
    }

    /**
     * Gives the preference-key prefix for a camera index; any other index, DSHARE_CAMERA included,
     * yields an empty prefix.
     */
    public static String GetStrKey(int nCameraIndex) {
        String strKey = "";
        switch (nCameraIndex) {
            case IactiveAppMacro.MAIN_CAMERA:
                strKey = "MainVideo";
                break;
            case IactiveAppMacro.AUX_CAMERA:
                strKey = "auxVideo";
                break;
            case IactiveAppMacro.EXT_CAMERA:
                strKey = "extVideo";
                break;
            default:
                break;
        }

        return strKey;
    }

    /**
     * Exact, case-sensitive name match via compareTo; the first entry wins if names repeat, and
     * null is returned when none match.
     */
    public static IPCParameterConfig GetIPCParameterConfig(String IPCName) {
        IPCParameterConfig findConfig = null;
        for (int i = 0; i < mIPCParameterList.size(); i++) {
            IPCParameterConfig ipcConfig = mIPCParameterList.get(i);
            if (ipcConfig.mIPCName.compareTo(IPCName) == 0) {
                findConfig = ipcConfig;
                break;
            }
        }

        return findConfig;
    }

    /**
     * Appends without checking for a duplicate name and without persisting; voice flags are off
     * and the ONVIF marker is 0.
     */
    public static void AddIPCConfigParameter(String ipc_name, String ipc_url, String ipc_username, String ipc_password) {
        IPCParameterConfig ipc = new IPCParameterConfig();

        ipc.mIPCName = ipc_name;
        ipc.mIPCUrl = ipc_url;
        ipc.mIPCUser = ipc_username;
        ipc.mIPCPass = ipc_password;
        ipc.mIPCFromOnvif = 0;
        ipc.mIPCPlayVoice = false;
        ipc.mIPCSendVoice = false;

        mIPCParameterList.add(ipc);
    }

    /**
     * Reads entries indexed 0 to ipc_count-1 under keys suffixed with the index; a missing key
     * falls back to an empty string, false or 0. Entries are appended, so calling this again
     * duplicates them, and lookups then return the earlier copies.
     */
    public static void ReadIPCConfigParameter(SharedPreferences share) {
        int ipccount = share.getInt("ipc_count", 0);
        int nIndex=0;
        while (nIndex < ipccount) {
            IPCParameterConfig ipc = new IPCParameterConfig();
            String strKey = "ipc_name_" + nIndex;
            ipc.mIPCName = share.getString(strKey, "");
            strKey = "ipc_url_" + nIndex;
            ipc.mIPCUrl = share.getString(strKey, "");
            strKey = "ipc_username_" + nIndex;
            ipc.mIPCUser = share.getString(strKey, "");
            strKey = "ipc_pass_" + nIndex;
            ipc.mIPCPass = share.getString(strKey, "");
            strKey = "ipc_play_voice_" + nIndex;
            ipc.mIPCPlayVoice = share.getBoolean(strKey, false);
            strKey = "ipc_send_voice_" + nIndex;
            ipc.mIPCSendVoice = share.getBoolean(strKey, false);
            strKey = "ipc_from_onvif_" + nIndex;
            ipc.mIPCFromOnvif = share.getInt(strKey, 0);
            mIPCParameterList.add(ipc);
            ++nIndex;				
        }
    }

    /**
     * Builds one encoder config from per-camera preference keys, attaches IPC details when needed,
     * and appends it to both lists. An nType other than the three camera indices leaves fps, size
     * and bit rate at 0.
     */
    public static void ReadVideoConfigParameter(SharedPreferences share, int nVideoDevice, int nType,
            int nQuality, String cameraName) {
        VideoParameterConfig vParameterConfig = new VideoParameterConfig();
        vParameterConfig.m_nDeviceType = nVideoDevice;
        vParameterConfig.m_nQuality = nQuality;
        vParameterConfig.mCameraName = cameraName;
        vParameterConfig.mIPCParameter = null;
        if (nType == IactiveAppMacro.MAIN_CAMERA) {
            vParameterConfig.m_nFps = share.getInt("frameRate", 30);
            // split takes a regex, so the asterisk is escaped; "1920*1080" gives width 1920 and
            // height 1080. A value without an asterisk, or with non-numeric parts, throws before
            // anything is added.
            String[] arrMainWH = share.getString("previewSize", "1280*720").split("\\*");
            vParameterConfig.m_nEncWidth = Integer.parseInt(arrMainWH[0]);
            vParameterConfig.m_nEncHeight = Integer.parseInt(arrMainWH[1]);
            vParameterConfig.m_nBitRate = share.getInt("flow", 2048);
            Log.i(TAG, "[ReadVideoConfigParameter] MAIN_CAMERA===> width:" + vParameterConfig.m_nEncWidth
                  + " height:" + vParameterConfig.m_nEncHeight);
        } else if (nType == IactiveAppMacro.AUX_CAMERA) {
            vParameterConfig.m_nFps = share.getInt("frameRate1", 15);
            String[] arrContentWH=share.getString("previewSize1", "1280*720").split("\\*");
            vParameterConfig.m_nEncWidth = Integer.parseInt(arrContentWH[0]);
            vParameterConfig.m_nEncHeight = Integer.parseInt(arrContentWH[1]);
            vParameterConfig.m_nBitRate = share.getInt("supplementary_stream", 512);
            Log.i(TAG, "[ReadVideoConfigParameter] AUX_CAMERA===> width:" + vParameterConfig.m_nEncWidth
                  + " height:" + vParameterConfig.m_nEncHeight);
        } else if (nType == IactiveAppMacro.EXT_CAMERA) {
            vParameterConfig.m_nFps = share.getInt("frameRate2", 15);
            String[] arrContentWH = share.getString("previewSize2", "1280*720").split("\\*");
            vParameterConfig.m_nEncWidth = Integer.parseInt(arrContentWH[0]);
            vParameterConfig.m_nEncHeight = Integer.parseInt(arrContentWH[1]);
            vParameterConfig.m_nBitRate = share.getInt("supplementary_stream1", 512);
            Log.i(TAG, "[ReadVideoConfigParameter] EXT_CAMERA===> width:" + vParameterConfig.m_nEncWidth
                  + " height:" + vParameterConfig.m_nEncHeight);
        }

        // For device code 4 the camera name is looked up in the IPC list, so
        // ReadIPCConfigParameter must run before this; when no match is found only an error is
        // logged and mIPCParameter stays null.
        if (nVideoDevice == 4) {
            vParameterConfig.mIPCParameter = GetIPCParameterConfig(cameraName);
            if (vParameterConfig.mIPCParameter != null) {
                Log.i("ReadVideoConfigParameter", "[ReadVideoConfigParameter] url:"
                      + vParameterConfig.mIPCParameter.mIPCUrl + " userName:"
                      + vParameterConfig.mIPCParameter.mIPCUser);
            } else {
                Log.e("[ReadVideoConfigParameter]", "ReadVideoConfigParameter error!!!");
            }
        }

        // Default key-frame interval of ten seconds; for example, 30 fps gives 300 frames.
        vParameterConfig.m_nKeyFrameInterval = vParameterConfig.m_nFps * 10;

        mVideoParameterList.add(vParameterConfig);


        DeviceParameterConfig parameterConfig = new DeviceParameterConfig();
        // A DShare device always gets ID ContentChannel, even when it is read with AUX_CAMERA
        // settings, so it does not collide with the aux camera's ID 1.
        parameterConfig.m_nConfigID = (nVideoDevice == IactiveAppMacro.VideoDevice_DSHARE)
                                      ? IactiveAppMacro.ContentChannel : nType;
        parameterConfig.mVConfigParameter = vParameterConfig;
        mConfigVideoParameterList.add(parameterConfig);
    }

    /**
     * Fallback input device per camera for each hardware variant; returns -1 for any variant not
     * listed, such as HardWareType_VMobile.
     */
    public static int GetDefaultViMode(int nCameraIndex) {
        int defaulViMode = -1;
        if (m_HardWareType_Version == IactiveAppMacro.HardWareType_V2300) {
            if (nCameraIndex == IactiveAppMacro.AUX_CAMERA) {
                defaulViMode = IactiveAppMacro.VideoDevice_HDMI;
            } else {
                defaulViMode = IactiveAppMacro.VideoDevice_USB;
            }
        } else if (m_HardWareType_Version == IactiveAppMacro.HardWareType_V2100) {
            defaulViMode = IactiveAppMacro.VideoDevice_USB;
        } else if (m_HardWareType_Version == IactiveAppMacro.HardWareType_V3000) {
            if (nCameraIndex == IactiveAppMacro.MAIN_CAMERA) {
                defaulViMode = IactiveAppMacro.VideoDevice_SDI;
            } else if (nCameraIndex == IactiveAppMacro.AUX_CAMERA) {
                defaulViMode = IactiveAppMacro.VideoDevice_HDMI;
            } else {
                defaulViMode = IactiveAppMacro.VideoDevice_USB;
            }
        }

        return defaulViMode;
    }

    /**
     * Relies on SetAppConfig having set m_DeviceType and m_HardWareType_Version, and on the
     * application context held by IAAndroidAppLib. Video configs are built only for Hisi; on any
     * other device type only the audio settings and the callback apply.
     */
    public static void LoadConfig() {
        String mainName;
        String contentName;
        String extName;
        SharedPreferences share = IAAndroidAppLib.mAppContext.getSharedPreferences(PREFERENCE_NAME,
                                  Context.MODE_PRIVATE);
        // Maps the stored level to an encoder quality: 0 gives 50, 1 gives 60, and any other
        // value, including the default 2, gives 80.
        int nQuality = share.getInt("quality", 2);
        if (nQuality == 0) {
            nQuality = 50;
        } else if (nQuality == 1) {
            nQuality = 60;
        } else {
            nQuality = 80;
        }

        // Must come before the video reads so that the IPC lookups inside ReadVideoConfigParameter
        // can find their entries.
        ReadIPCConfigParameter(share);
        // Keys are built from GetStrKey, for example "MainVideo_viMode" and "MainVideo_ipcname"; a
        // missing viMode falls back to the hardware default.
        if (m_DeviceType == IactiveAppMacro.Device_Hisi) {
            m_nMainVideoDevice = share.getInt(GetStrKey(IactiveAppMacro.MAIN_CAMERA) + "_viMode",
                                              GetDefaultViMode(IactiveAppMacro.MAIN_CAMERA));
            mainName=share.getString(GetStrKey(IactiveAppMacro.MAIN_CAMERA) + "_ipcname", "");
            m_nContentVideoDevice = share.getInt(GetStrKey(IactiveAppMacro.AUX_CAMERA) + "_viMode",
                                                 GetDefaultViMode(IactiveAppMacro.AUX_CAMERA));
            contentName = share.getString(GetStrKey(IactiveAppMacro.AUX_CAMERA) + "_ipcname", "");
            m_nOtherVideoDevice1 = share.getInt(GetStrKey(IactiveAppMacro.EXT_CAMERA) + "_viMode",
                                                GetDefaultViMode(IactiveAppMacro.EXT_CAMERA));
            extName = share.getString(GetStrKey(IactiveAppMacro.EXT_CAMERA) + "_ipcname", "");

            if (m_HardWareType_Version == IactiveAppMacro.HardWareType_V2300) {
                ReadVideoConfigParameter(share, m_nMainVideoDevice, IactiveAppMacro.MAIN_CAMERA,
                                         nQuality, mainName);
                ReadVideoConfigParameter(share, m_nContentVideoDevice, IactiveAppMacro.AUX_CAMERA,
                                         nQuality, contentName);
            } else if (m_HardWareType_Version == IactiveAppMacro.HardWareType_V3000) {
                // V3000 appends aux before main, so aux is the first list entry and wins width
                // ties in GetMaxVideoResolutionParameter.
                ReadVideoConfigParameter(share, m_nContentVideoDevice, IactiveAppMacro.AUX_CAMERA,
                                         nQuality, contentName);
                ReadVideoConfigParameter(share, m_nMainVideoDevice, IactiveAppMacro.MAIN_CAMERA,
                                         nQuality, mainName);
                ReadVideoConfigParameter(share, m_nOtherVideoDevice1, IactiveAppMacro.EXT_CAMERA,
                                         nQuality, extName);
            } else {
                ReadVideoConfigParameter(share, m_nMainVideoDevice, IactiveAppMacro.MAIN_CAMERA,
                                         nQuality, mainName);
            }

            // The DShare entry is always appended last for Hisi, reusing the aux preference keys
            // but getting ID ContentChannel.
            ReadVideoConfigParameter(share, IactiveAppMacro.VideoDevice_DSHARE,
                                     IactiveAppMacro.AUX_CAMERA, nQuality, "iActive-DShare");

            // from here on these hold the config IDs used by GetVideoConfig
            m_nMainVideoDevice = IactiveAppMacro.MAIN_CAMERA;
            m_nContentVideoDevice = IactiveAppMacro.AUX_CAMERA;
            m_nOtherVideoDevice1 = IactiveAppMacro.EXT_CAMERA;
            m_nDShareVideoDevice = IactiveAppMacro.DSHARE_CAMERA;
        }

        // The stored value or true replaces whatever InitDefaultConfig set, while NGC and DSV keep
        // their current values when no key is stored.
        m_bAEC = share.getBoolean("isAECEnable", true);
        m_bNGC = share.getBoolean("NGC", m_bNGC);
        m_bDSV = share.getBoolean("DSV", m_bDSV);

        // A stored 0, or no value at all, enables the USB path for recording and playback.
        m_bHisiEnableUsbRecord = share.getInt("recording_equipment", 0)==0;
        m_bHisiEnableUsbPlay = share.getInt("play_equipment", 0)==0;

        Log.i(TAG, "[LoadConfig] UsbRecord:"+m_bHisiEnableUsbRecord+" UsbPlay:"+m_bHisiEnableUsbPlay);
        // The volume is stored as a string; a non-numeric value throws NumberFormatException here,
        // before the gain is updated.
        mAudioRecordVolume = Integer.parseInt(share.getString("recording_magnify","60"));
        updateAudioAgc();
        m_bDoubleDisplayDevice = share.getBoolean("isTwoVideo", true);

        // Runs last, so the callback sees every value loaded above and can override any of them.
        if (mConfigInterface != null) {
            mConfigInterface.OnAppLoadConfig(share);
        }
    }

    /**
     * Maps the exact volume steps to a gain factor, for example 60 gives 0.5 and 200 gives 4. Any
     * other value, such as 50, gives 1.0. The result is stored in m_fAudioAgc and also returned.
     */
    public static float updateAudioAgc() {
        float fAudioAgc = 1f;
        switch (mAudioRecordVolume) {
            case 20:
                fAudioAgc = 0.2f;
                break;
            case 40:
                fAudioAgc=0.3f;
                break;
            case 60:
                fAudioAgc = 0.5f;
                break;
            case 80:
                fAudioAgc = 0.8f;
                break;
            case 100:
                fAudioAgc = 1f;
                break;
            case 120:
                fAudioAgc = 1.5f;
                break;
            case 140:
                fAudioAgc = 2f;
                break;
            case 160:
                fAudioAgc = 3f;
                break;
            case 200:
                fAudioAgc = 4f;
                break;
            case 300:
                fAudioAgc = 6f;
                break;
            case 400:
                fAudioAgc=8f;
				break;
            default:
                break;
        }
        m_fAudioAgc = fAudioAgc;
        return fAudioAgc;
    }


    /**
     * Writes only NGC and DSV itself; anything else must be written by the callback through the
     * same editor.
     */
    public static void SaveConfig() {
        SharedPreferences share = IAAndroidAppLib.mAppContext.getSharedPreferences(PREFERENCE_NAME,
                                  Context.MODE_PRIVATE);
        Editor editor = share.edit();
        editor.putBoolean("NGC", m_bNGC);
        editor.putBoolean("DSV", m_bDSV);

        if (mConfigInterface != null) {
            mConfigInterface.OnAppSaveConfig(editor);
        }

        // Committed after the callback, so its edits are saved in the same synchronous write.
        editor.commit();
    }
}
