/*
 * Collects the integer error codes, package identifiers, module and render bit flags, option-key
 * strings and language codes that the package's wrapper classes compare against native results, so
 * callers can use names instead of bare numbers. Nothing here holds state or runs code. Each value
 * is a compile-time constant that javac copies into every class that reads it, so a changed value
 * only reaches callers once they are rebuilt. Error codes and package identifiers are separate
 * numbering spaces with overlapping values, so an int only means something once you know which
 * group it came from.
 */
package com.ixdavan.gnsdk;

/**
 * Being an interface lets a class implement it and use every constant unqualified. Interface
 * fields are implicitly public, static and final, so the explicit modifiers change nothing.
 */
public interface gnsdk_javaConstants {
	 /**
	  * The generic error codes start at zero, and GNSDKERR_NoError is also zero, so a zero result
	  * means no error. The codes 1 through 15 below name the basic failure kinds.
	  */
	 public static final int GNSDKERR_BASE_CODE = 0;
	 public static final int GNSDKERR_NoError = 0;
	 public static final int GNSDKERR_InvalidArg = 1;
	 public static final int GNSDKERR_NoMemory = 2;
	 public static final int GNSDKERR_NotFound = 3;
	 public static final int GNSDKERR_IOError = 4;
	 public static final int GNSDKERR_ReadOnly = 5;
	 public static final int GNSDKERR_Busy = 6;
	 public static final int GNSDKERR_NotInited = 7;
	 public static final int GNSDKERR_BufferTooSmall = 8;
	 public static final int GNSDKERR_InvalidFormat = 9;
	 public static final int GNSDKERR_InitFailed = 10;
	 public static final int GNSDKERR_Unsupported = 11;
	 public static final int GNSDKERR_InvalidData = 12;
	 public static final int GNSDKERR_InvalidCall = 13;
	 public static final int GNSDKERR_HashingError = 14;
	 public static final int GNSDKERR_NotApplicable = 15;
	 /**
	  * Each module flag has exactly one bit set: 0x00080000 is bit 19 and 0x00800000 is bit 23.
	  * They can therefore be OR-ed into one mask and each tested with a bitwise AND without
	  * interfering.
	  */
	 public static final int GNSDK_MODULE_LOOKUP_MANAGED = 0x00080000;
	 public static final int GNSDK_MODULE_RADIOID = 0x00800000;
	 /**
	  * These keys are String values, so Java code comparing them needs equals rather than ==, even
	  * though identical literals happen to be interned to one instance.
	  */
	 public static final String GNSDK_LOOKUP_MODE_MANAGED = "gnsdk_lookupmode_managed";
	 /**
	  * The opt-in and opt-out choices are two distinct key names, not one key carrying a boolean
	  * value.
	  */
	 public static final String GNSDK_USER_OPTION_INFO_DEVELOPER_USER_ID = "gnsdk_useroption_info_developer_user_id";
	 public static final String GNSDK_USER_OPTION_INFO_AD_ID_OPT_IN = "gnsdk_useroption_info_ad_id_opt_in";
	 public static final String GNSDK_USER_OPTION_INFO_AD_ID_OPT_OUT = "gnsdk_useroption_info_ad_id_opt_out";
	 /**
	  * Package identifiers occupy 128 through 253. The base equals GNSDKPKG_SDKManager and the
	  * maximum equals GNSDKPKG_ID_APP_MAX, so every GNSDKPKG_ value in this interface falls inside
	  * that range.
	  */
	 public static final int GNSDKERR_BASE_PKG_ID = 128;
	 public static final int GNSDKERR_MAX_PKG_ID = 253;
	 public static final int GNSDKERR_RSV_PKG_IDS = 191;
	 public static final int GNSDKPKG_SDKManager = 128;
	 public static final int GNSDKPKG_MusicID = 129;
	 public static final int GNSDKPKG_MusicID_File = 130;
	 public static final int GNSDKPKG_RadioID = 131;
	 public static final int GNSDKPKG_Link = 132;
	 public static final int GNSDKPKG_VideoID = 133;
	 public static final int GNSDKPKG_Submit = 134;
	 /**
	  * Package IDs are not declared in numeric order: Playlist is 137 while eMMS, declared after
	  * it, is 136. Never infer a value from its position in the file.
	  */
	 public static final int GNSDKPKG_Playlist = 137;
	 public static final int GNSDKPKG_eMMS = 136;
	 /**
	  * This render flag is 32768, bit 15, and GNSDK_GDO_RENDER_NONEWLINES further down is 131072,
	  * bit 17, so the two can be combined in one options mask.
	  */
	 public static final int GNSDK_GDO_RENDER_DESCRIPTORS = 32768;
	 /**
	  * These three package IDs, 192 to 194, share their values with the error codes
	  * UnsupportedAlg, BadXMLFormat and UnknownVersion, so a number has to be read against the
	  * right group.
	  */
	 public static final int GNSDKPKG_FP = 192;
	 public static final int GNSDKPKG_TOC_Gen = 193;
	 public static final int GNSDKPKG_TextCorr = 194;
	 public static final int GNSDKPKG_ACR = 164;
	 public static final int GNSDKPKG_Wrapper = 200;
	 /**
	  * Identifiers 224 through 253 form the application range. Apart from the two range bounds, no
	  * GNSDKPKG_ constant here is 224 or above; the highest is 219.
	  */
	 public static final int GNSDKPKG_ID_APP_START = 224;
	 public static final int GNSDKPKG_ID_APP_MAX = 253;
	 /**
	  * Communication and HTTP errors run from 128 to 144. Value 128 is also GNSDKERR_BASE_PKG_ID
	  * and GNSDKPKG_SDKManager, another overlap between error and package numbering.
	  */
	 public static final int GNSDKERR_NoMoreConnections = 128;
	 public static final int GNSDKERR_CommInvalidAddress = 129;	
	 public static final int GNSDKERR_CommInvalidHandle = 130;
	 public static final int GNSDKERR_CommHostDown = 131;
	 public static final int GNSDKERR_Timeout = 132;
	 public static final int GNSDKERR_HTTPClientError = 133;
	 public static final int GNSDKERR_HTTPServerError = 134;
	 public static final int GNSDKERR_HTTPInvalidURL = 135;
	 public static final int GNSDKERR_ConnectionRefused = 136;
	 public static final int GNSDKERR_HTTPInvalidHeaderFormat = 137;
	 public static final int GNSDKERR_HTTPMovedError = 138;
	 public static final int GNSDKERR_Disconnected = 139;
	 public static final int GNSDKERR_HTTPCancelled = 140;
	 public static final int GNSDKERR_ConnectionReset = 141;
	 public static final int GNSDKERR_CommNotAvailable = 142;
	 public static final int GNSDKERR_SOCKSProxyNotAvailable = 143;
	 public static final int GNSDKERR_HTTPInvalidConfig = 144;
	 /**
	  * File errors use 64 to 73 and then jump to 80 to 83, leaving 74 to 79 unassigned in this
	  * interface.
	  */
	 public static final int GNSDKERR_FileInvalidAccess = 64;
	 public static final int GNSDKERR_FileNotFound = 65;
	 public static final int GNSDKERR_FileExists = 66;
	 public static final int GNSDKERR_FileNoSpace = 67;
	 public static final int GNSDKERR_FileTooManyOpen = 68;
	 public static final int GNSDKERR_FileInvalidHandle = 69;
	 public static final int GNSDKERR_FileInvalidName = 70;
	 public static final int GNSDKERR_FileInvalidFolder = 71;
	 public static final int GNSDKERR_FileTooLarge = 72;
	 public static final int GNSDKERR_EndOfFile = 73;
	 public static final int GNSDKERR_DirNotEmpty = 80;
	 public static final int GNSDKERR_FileInvalidOffset = 81;
	 public static final int GNSDKERR_WriteOnly = 82;
	 public static final int GNSDKERR_AppendOnly = 83;
	 public static final int GNSDKERR_BadKeyValue = 867;
	 /**
	  * These codes, 59 to 63, sit just below the file error block that begins at 64.
	  */
	 public static final int GNSDKERR_Deregistered = 59;
	 public static final int GNSDKERR_Unexpected = 60;
	 public static final int GNSDKERR_IckyError = 61;
	 public static final int GNSDKERR_Unknown = 62;
	 public static final int GNSDKERR_LibraryNotLoaded = 63;
	 public static final int GNSDKERR_InvalidTOC = 196;
	 public static final int GNSDKERR_UnsuitableAudio = 1104;
	 public static final int GNSDKERR_BadHeader = 1337;
	 /**
	  * Codes 512 through 521 are spread over several groups of this file. CorruptEncryptData (512)
	  * is declared at the very end, and UnknownResponseCode (518), ClientError (519), GeneralError
	  * (520) and IncorrectUsage (521) in later groups. Search the whole interface before taking a
	  * free-looking value.
	  */
	 public static final int GNSDKERR_CorruptCompressData = 513;
	 public static final int GNSDKERR_CommandError = 514;
	 public static final int GNSDKERR_ClientCompression = 515;
	 public static final int GNSDKERR_ClientEncryption = 516;
	 /**
	  * Server, user and credential errors take 352 to 363. Of these, 354, 355, 356, 358 and 363
	  * are declared in other groups of the file.
	  */
	 public static final int GNSDKERR_WrongServerPublicKey = 352;
	 public static final int GNSDKERR_WrongClientPublicKey = 353;
	 public static final int GNSDKERR_InvalidClientID = 357;
	 public static final int GNSDKERR_UserNotRegistered = 360;
	 public static final int GNSDKERR_QuotaExceeded = 359;	
	 public static final int GNSDKERR_GEMPError = 517;
	 public static final int GNSDKERR_ClientUserMismatch = 361;
	 public static final int GNSDKERR_SOCKSInvalidCredential = 362;
	 /**
	  * TLS protocol and certificate errors take 368 to 373, a separate block just after the 352 to
	  * 363 range.
	  */
	 public static final int GNSDKERR_TLSInvalidProtocolVersion = 368;
	 public static final int GNSDKERR_TLSInvalidConnectionType = 369;
	 public static final int GNSDKERR_TLSPeerCertMissing = 370;
	 public static final int GNSDKERR_TLSPeerCertExpired = 371;
	 public static final int GNSDKERR_TLSPeerCertInvalid = 372;
	 public static final int GNSDKERR_TLSPeerCertRevoked = 373;
	 /**
	  * Audio analysis errors are declared in descending order, 1090, 1089, 1088. UnsuitableAudio
	  * at 1104 is declared earlier in the file.
	  */
	 public static final int GNSDKERR_AlgorithmError = 1090;
	 public static final int GNSDKERR_SilentAudio = 1089;
	 public static final int GNSDKERR_TemporalDiscontinuity = 1088;
	 /**
	  * Parser errors 288 and 289 continue further down with UnexpectedEndOfInput (290),
	  * NothingAtPath (291) and DisallowedStructure (292).
	  */
	 public static final int GNSDKERR_SyntaxError = 288;
	 public static final int GNSDKERR_IllegalCharacter = 289;
	 public static final int GNSDKERR_NotReady = 417;
	 public static final int GNSDKERR_InvalidUserID = 358;
	 public static final int GNSDKERR_ParsingError = 1410;
	 /**
	  * These four, 192 to 195, run right up to InvalidTOC at 196, declared above.
	  */
	 public static final int GNSDKERR_UnsupportedAlg = 192;
	 public static final int GNSDKERR_BadXMLFormat = 193;
	 public static final int GNSDKERR_UnknownVersion = 194;
	 public static final int GNSDKERR_DataError = 195;
	/**
	 * Resource and threading errors cluster at 640 to 645. TooMany (640) and ThreadTerminated
	 * (645) are declared in a later group.
	 */
	public static final int GNSDKERR_NoResources = 642;
	public static final int GNSDKERR_TemporarilyUnavailable = 363;
	public static final int GNSDKERR_MaxRedirects = 356;
	public static final int GNSDKERR_DataCorruption = 864;
	public static final int GNSDKERR_InvalidContents = 833;
	public static final int GNSDKERR_Deadlock = 641;
	public static final int GNSDKERR_Interrupted = 643;
	public static final int GNSDKERR_PermissionError = 644;

	public static final int GNSDKERR_AlreadyAdded = 1319;
	public static final int GNSDKERR_Ambiguous = 1616;
	public static final int GNSDKERR_BatchLimitReached = 1793;
	public static final int GNSDKERR_ClientError = 519;
	public static final int GNSDKERR_GeneralError = 520;

	/**
	 * These are three-letter ISO 639 language codes held as strings, like the option keys above,
	 * not as ints.
	 */
	public static final String GNSDK_LANG_ESTONIAN = "est";
	public static final String GNSDK_LANG_LATVIAN = "lav";
	public static final String GNSDK_LANG_LITHUANIAN = "lit";
	public static final String GNSDK_LANG_UKRAINIAN = "ukr";

	/**
	 * BUNDLEERR_NoError, LMGERR_NoError and RADIOIDERR_NoError are all zero like GNSDKERR_NoError,
	 * so zero is the success value under every prefix here.
	 */
	public static final int BUNDLEERR_NoError = 0;

	/**
	 * Although declared apart from the other package IDs, 183 lies inside the 128 to 253 package
	 * range, next to Lookup_Managed at 184.
	 */
	public static final int GNSDKPKG_BUNDLE = 183;

	/**
	 * These general codes include 416 to 420 and 1024 to 1029. Several of them complete blocks
	 * begun earlier, such as ServerError 354 in the server block.
	 */
	public static final int GNSDKERR_Aborted = 416;
	public static final int GNSDKERR_CommunicationsError = 1024;
	public static final int GNSDKERR_CompressionError = 1028;
	public static final int GNSDKERR_DataEncodeError = 1027;
	public static final int GNSDKERR_EncryptionError = 1029;
	public static final int GNSDKERR_InsufficientInputData = 420;
	public static final int GNSDKERR_InvalidInputObject = 419;
	public static final int GNSDKERR_InvalidKey = 1040;
	public static final int GNSDKERR_InvalidPath = 870;
	public static final int GNSDKERR_InvalidSignature = 1041;
	public static final int GNSDKERR_InvalidStorage = 1285;
	public static final int GNSDKERR_InvalidUCS2 = 929;
	public static final int GNSDKERR_InvalidUTF8 = 928;
	public static final int GNSDKERR_MissingField = 832;
	public static final int GNSDKERR_NestedCall = 1313;
	public static final int GNSDKERR_NoSpace = 1322;
	public static final int GNSDKERR_NothingToDo = 418;
	public static final int GNSDKERR_NotEditable = 834;
	public static final int GNSDKERR_QueryError = 1025;
	public static final int GNSDKERR_ServerError = 354;
	public static final int GNSDKERR_ServerEncryptionError = 355;
	public static final int GNSDKERR_StatementError = 1537;
	public static final int GNSDKERR_ThreadTerminated = 645;
	public static final int GNSDKERR_TooMany = 640;
	public static final int GNSDKERR_TypeMismatch = 768;
	public static final int GNSDKERR_UnknownResponseCode = 518;

	/**
	 * Seed errors use 1936 to 1938, while SeedRequired is 1536, next in value to StatementError
	 * 1537 from another group.
	 */
	public static final int GNSDKERR_SeedInvalid = 1936;
	public static final int GNSDKERR_SeedLimitReached = 1937;
	public static final int GNSDKERR_SeedRequired = 1536;
	public static final int GNSDKERR_SeedsLocked = 1938;

	/**
	 * List errors fill 720 to 725 without gaps, though they are declared in alphabetical rather
	 * than numeric order.
	 */
	public static final int GNSDKERR_ListInvalidFile = 720;
	public static final int GNSDKERR_ListInvalidLevel = 722;
	public static final int GNSDKERR_ListStoreUnavailable = 725;
	public static final int GNSDKERR_ListUnavailable = 721;
	public static final int GNSDKERR_ListUpdateNeeded = 724;
	public static final int GNSDKERR_LocaleNotSet = 723;

	/**
	 * License errors take 1056 to 1059, near the key and signature errors at 1040 and 1041.
	 */
	public static final int GNSDKERR_IncorrectUsage = 521;
	public static final int GNSDKERR_LicenseDisallowed = 1057;
	public static final int GNSDKERR_LicenseExpired = 1058;
	public static final int GNSDKERR_LicenseInvalid = 1056;
	public static final int GNSDKERR_LicenseTrialExpired = 1059;

	/**
	 * These package IDs are listed alphabetically, which is why the values jump around. The EDB
	 * install IDs run 209 to 218, except EDBInstall itself at 166 and TasteDebug taking 215
	 * between them.
	 */
	public static final int GNSDKPKG_ASTREAM = 182;
	public static final int GNSDKPKG_Correlates = 177;
	public static final int GNSDKPKG_DSP = 161;
	public static final int GNSDKPKG_EDBInstall = 166;
	public static final int GNSDKPKG_EDBInstallFPAlbums = 213;
	public static final int GNSDKPKG_EDBInstallImages = 214;
	public static final int GNSDKPKG_EDBInstallRadio = 216;
	public static final int GNSDKPKG_EDBInstallStatistics = 218;
	public static final int GNSDKPKG_EDBInstallTVChannels = 217;
	public static final int GNSDKPKG_EDBInstallTextAlbums = 209;
	public static final int GNSDKPKG_EDBInstallTextContrib = 210;
	public static final int GNSDKPKG_EDBInstallTextTrack = 211;
	public static final int GNSDKPKG_EDBInstallTocAlbums = 212;
	public static final int GNSDKPKG_EPG = 167;
	public static final int GNSDKPKG_Lookup_FPLocal = 176;
	public static final int GNSDKPKG_Lookup_Local = 165;
	public static final int GNSDKPKG_Lookup_LocalStream = 180;
	public static final int GNSDKPKG_Lookup_Managed = 184;
	public static final int GNSDKPKG_MIDFLogging = 208;
	public static final int GNSDKPKG_MoodGrid = 168;
	public static final int GNSDKPKG_MusicID_Match = 162;
	public static final int GNSDKPKG_MusicID_Stream = 179;
	public static final int GNSDKPKG_Rhythm = 181;
	public static final int GNSDKPKG_Storage_QNX = 169;
	public static final int GNSDKPKG_Storage_SQLite = 160;
	public static final int GNSDKPKG_Taste = 178;
	public static final int GNSDKPKG_TasteDebug = 215;
	public static final int GNSDKPKG_RadioIDLogging = 219;

	/**
	 * Most of the record store errors here lie in 1313 to 1343, a block finished in the last group
	 * of the interface. ManagedQueryPending (1952) and ParamSet (1921) belong to other blocks.
	 */
	public static final int GNSDKERR_ManagedQueryPending = 1952;
	public static final int GNSDKERR_ParamSet = 1921;
	public static final int GNSDKERR_DisallowedStructure = 292;
	public static final int GNSDKERR_BadRecord = 1325;
	public static final int GNSDKERR_CDSError = 1026;
	public static final int GNSDKERR_InvalidFile = 1318;
	public static final int GNSDKERR_ReadErr = 1315;
	public static final int GNSDKERR_WriteErr = 1316;
	public static final int GNSDKERR_CorruptDB = 1343;
	public static final int GNSDKERR_BadFreeList = 1324;
	public static final int GNSDKERR_ReadLocked = 1340;
	public static final int GNSDKERR_BadIndex = 1323;
	public static final int GNSDKERR_IndexPastEOF = 1327;
	public static final int GNSDKERR_RecordPastEOF = 1328;
	public static final int GNSDKERR_BlockInFreeList = 1331;
	public static final int GNSDKERR_IndexInFreeList = 1329;
	public static final int GNSDKERR_InvalidBlock = 1320;
	public static final int GNSDKERR_RecordInFreeList = 1330;

	/**
	 * Handle validity errors take 800 to 802, and local database errors fill 1280 to 1292 without
	 * gaps.
	 */
	public static final int GNSDKERR_HandleObjectInvalid = 800;
	public static final int GNSDKERR_HandleObjectMismatch = 802;
	public static final int GNSDKERR_HandleObjectWrongType = 801;
	public static final int GNSDKERR_EndOfRecords = 1283;
	public static final int GNSDKERR_DuplicateRecord = 1287;
	public static final int GNSDKERR_DuplicateValue = 872;
	public static final int GNSDKERR_InvalidIterator = 1286;
	public static final int GNSDKERR_InvalidRecord = 1284;
	public static final int GNSDKERR_InvalidSchema = 1281;
	public static final int GNSDKERR_InvalidWireType = 1409;
	public static final int GNSDKERR_LocalDatabaseAlreadyOpened = 1290;
	public static final int GNSDKERR_LocalDatabaseInUse = 1291;
	public static final int GNSDKERR_LocalDatabaseLocationNotSet = 1289;
	public static final int GNSDKERR_LocalDatabaseNotEnabled = 1288;
	public static final int GNSDKERR_LocalDatabaseNotFound = 1280;
	public static final int GNSDKERR_SchemaMismatch = 1282;
	public static final int GNSDKERR_UnsupportedLocalDatabase = 1292;
	public static final int GNSDKERR_UnterminatedVarInt = 1411;
	
	public static final int LMGERR_NoError = 0;

	/**
	 * These take 865, 866 and 868 in the 864 to 872 block, whose other members are declared in
	 * several other groups.
	 */
	public static final int GNSDKERR_IndexOutOfRange = 865;
	public static final int GNSDKERR_LateDataUpdate = 868;
	public static final int GNSDKERR_WrongValueType = 866;

	public static final int GNSDKERR_InvalidChecksum = 1857;
	public static final int GNSDKERR_InvalidDate = 1856;
	public static final int GNSDKERR_MissingListingData = 1792;
	public static final int GNSDKERR_UnexpectedEndOfInput = 290;
	public static final int GNSDKERR_UnknownCompressionType = 576;

	public static final int GNSDKERR_NothingAtPath = 291;
	public static final int GNSDKERR_SetsIncompatible = 871;

	public static final int GNSDK_GDO_RENDER_NONEWLINES = 131072;
	public static final int RADIOIDERR_NoError = 0;
	
	/**
	 * CorrelateSet (1920) pairs with ParamSet (1921), declared earlier. DataTooShort (1408) opens
	 * the 1408 to 1411 block shared with InvalidWireType, ParsingError and UnterminatedVarInt.
	 */
	public static final int GNSDKERR_CorrelateSet = 1920;
	public static final int GNSDKERR_DataTooShort = 1408;
	public static final int GNSDKERR_DoDefaultProcessing = 869;

	/**
	 * These codes complete the 1313 to 1343 storage block. CorruptEncryptData (512) is the lowest
	 * code of the 512 to 521 block.
	 */
	public static final int GNSDKERR_ThreadError = 1339;
	public static final int GNSDKERR_KeyNotRead = 1333;
	public static final int GNSDKERR_WriteLocked = 1341;
	public static final int GNSDKERR_IncompatibleDBs = 1332;
	public static final int GNSDKERR_InvalidByteOrder = 1334;
	public static final int GNSDKERR_CorruptEncryptData = 512;
}
