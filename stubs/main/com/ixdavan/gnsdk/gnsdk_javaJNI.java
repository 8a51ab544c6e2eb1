package com.ixdavan.gnsdk;

/**
 * Stands in for the music-recognition SDK's native JNI layer, which is not available here. The natives are
 * plain static methods: constructors hand out fresh handles, an upcast keeps the handle, and every query
 * answers as an SDK with no data (0, false or null); setters and releases do nothing.
 */
class gnsdk_javaJNI {
  private static long lastHandle;

  private static synchronized long newHandle() {
    return ++lastHandle;
  }

  static long new_GnAlbumIterator(long a0, GnAlbumProvider a1, long a2) { return newHandle(); }
  static long GnAlbumIterator___ref__(long a0, GnAlbumIterator a1) { return 0; }
  static void delete_GnAlbumIterator(long a0) { }
  static long GnAlbumIterator_distance(long a0, GnAlbumIterator a1, long a2, GnAlbumIterator a3) { return 0; }
  static boolean GnAlbumIterator_hasNext(long a0, GnAlbumIterator a1) { return false; }
  static long GnAlbumIterator_next(long a0, GnAlbumIterator a1) { return 0; }

  static long new_GnAssetIterable(long a0, GnAssetProvider a1, long a2) { return newHandle(); }
  static long GnAssetIterable_at(long a0, GnAssetIterable a1, long a2) { return 0; }
  static long GnAssetIterable_count(long a0, GnAssetIterable a1) { return 0; }
  static void delete_GnAssetIterable(long a0) { }
  static long GnAssetIterable_end(long a0, GnAssetIterable a1) { return 0; }
  static long GnAssetIterable_getByIndex(long a0, GnAssetIterable a1, long a2) { return 0; }
  static long GnAssetIterable_getIterator(long a0, GnAssetIterable a1) { return 0; }

  static long new_GnAssetIterator(long a0, GnAssetProvider a1, long a2) { return newHandle(); }
  static long GnAssetIterator___ref__(long a0, GnAssetIterator a1) { return 0; }
  static void delete_GnAssetIterator(long a0) { }
  static long GnAssetIterator_distance(long a0, GnAssetIterator a1, long a2, GnAssetIterator a3) { return 0; }
  static boolean GnAssetIterator_hasNext(long a0, GnAssetIterator a1) { return false; }
  static long GnAssetIterator_next(long a0, GnAssetIterator a1) { return 0; }

  static long new_GnAssetProvider(long a0, GnDataObject a1, String a2) { return newHandle(); }
  static long GnAssetProvider_count(long a0, GnAssetProvider a1) { return 0; }
  static void delete_GnAssetProvider(long a0) { }
  static long GnAssetProvider_getData(long a0, GnAssetProvider a1, long a2) { return 0; }

  static long new_GnAudioWorkIterable(long a0, GnAudioWorkProvider a1, long a2) { return newHandle(); }
  static long GnAudioWorkIterable_at(long a0, GnAudioWorkIterable a1, long a2) { return 0; }
  static long GnAudioWorkIterable_count(long a0, GnAudioWorkIterable a1) { return 0; }
  static long GnAudioWorkIterable_end(long a0, GnAudioWorkIterable a1) { return 0; }
  static long GnAudioWorkIterable_getByIndex(long a0, GnAudioWorkIterable a1, long a2) { return 0; }
  static long GnAudioWorkIterable_getIterator(long a0, GnAudioWorkIterable a1) { return 0; }
  static void delete_GnAudioWorkIterable(long a0) { }

  static long new_GnAudioWorkIterator(long a0, GnAudioWorkProvider a1, long a2) { return newHandle(); }
  static long GnAudioWorkIterator___ref__(long a0, GnAudioWorkIterator a1) { return 0; }
  static long GnAudioWorkIterator_distance(long a0, GnAudioWorkIterator a1, long a2, GnAudioWorkIterator a3) { return 0; }
  static boolean GnAudioWorkIterator_hasNext(long a0, GnAudioWorkIterator a1) { return false; }
  static long GnAudioWorkIterator_next(long a0, GnAudioWorkIterator a1) { return 0; }
  static void delete_GnAudioWorkIterator(long a0) { }

  static long new_GnAudioWorkProvider(long a0, GnDataObject a1, String a2) { return newHandle(); }
  static long GnAudioWorkProvider_count(long a0, GnAudioWorkProvider a1) { return 0; }
  static long GnAudioWorkProvider_getData(long a0, GnAudioWorkProvider a1, long a2) { return 0; }
  static void delete_GnAudioWorkProvider(long a0) { }

  static long new_GnBuffer__SWIG_0() { return newHandle(); }
  static long new_GnBuffer__SWIG_1(byte[] a0, long a1) { return newHandle(); }
  static long GnBuffer_size(long a0, GnBuffer a1) { return 0; }
  static void delete_GnBuffer(long a0) { }

  static boolean GnByteObject_isNull(long a0, GnByteObject a1) { return false; }

  static long new_GnPlaylistJoinIterable(long a0, collection_join_provider a1, long a2) { return newHandle(); }
  static long GnPlaylistJoinIterable_at(long a0, GnPlaylistJoinIterable a1, long a2) { return 0; }
  static long GnPlaylistJoinIterable_count(long a0, GnPlaylistJoinIterable a1) { return 0; }
  static void delete_GnPlaylistJoinIterable(long a0) { }
  static long GnPlaylistJoinIterable_end(long a0, GnPlaylistJoinIterable a1) { return 0; }
  static long GnPlaylistJoinIterable_getByIndex(long a0, GnPlaylistJoinIterable a1, long a2) { return 0; }
  static long GnPlaylistJoinIterable_getIterator(long a0, GnPlaylistJoinIterable a1) { return 0; }

  static long new_GnPlaylistJoinIterator(long a0, collection_join_provider a1, long a2) { return newHandle(); }
  static long GnPlaylistJoinIterator___ref__(long a0, GnPlaylistJoinIterator a1) { return 0; }
  static void delete_GnPlaylistJoinIterator(long a0) { }
  static long GnPlaylistJoinIterator_distance(long a0, GnPlaylistJoinIterator a1, long a2, GnPlaylistJoinIterator a3) { return 0; }
  static boolean GnPlaylistJoinIterator_hasNext(long a0, GnPlaylistJoinIterator a1) { return false; }
  static long GnPlaylistJoinIterator_next(long a0, GnPlaylistJoinIterator a1) { return 0; }

  static long new_GnPlaylistResultIdentIterable(long a0, result_provider a1, long a2) { return newHandle(); }
  static long GnPlaylistResultIdentIterable_at(long a0, GnPlaylistResultIdentIterable a1, long a2) { return 0; }
  static long GnPlaylistResultIdentIterable_count(long a0, GnPlaylistResultIdentIterable a1) { return 0; }
  static void delete_GnPlaylistResultIdentIterable(long a0) { }
  static long GnPlaylistResultIdentIterable_end(long a0, GnPlaylistResultIdentIterable a1) { return 0; }
  static long GnPlaylistResultIdentIterable_getByIndex(long a0, GnPlaylistResultIdentIterable a1, long a2) { return 0; }
  static long GnPlaylistResultIdentIterable_getIterator(long a0, GnPlaylistResultIdentIterable a1) { return 0; }

  static long new_GnPlaylistResultIdentIterator(long a0, result_provider a1, long a2) { return newHandle(); }
  static long GnPlaylistResultIdentIterator___ref__(long a0, GnPlaylistResultIdentIterator a1) { return 0; }
  static void delete_GnPlaylistResultIdentIterator(long a0) { }
  static long GnPlaylistResultIdentIterator_distance(long a0, GnPlaylistResultIdentIterator a1, long a2, GnPlaylistResultIdentIterator a3) { return 0; }
  static boolean GnPlaylistResultIdentIterator_hasNext(long a0, GnPlaylistResultIdentIterator a1) { return false; }
  static long GnPlaylistResultIdentIterator_next(long a0, GnPlaylistResultIdentIterator a1) { return 0; }

  static long new_GnPlaylistResults() { return newHandle(); }
  static void delete_GnPlaylistResults(long a0) { }
  static long GnPlaylistResults_identifiers(long a0, GnPlaylistResults a1) { return 0; }

  static boolean GnPlaylistResultsObject_isNull(long a0, GnPlaylistResultsObject a1) { return false; }

  static long new_GnPlaylistStorageIterator__SWIG_1(long a0, GnPlaylistStorageIterator a1) { return newHandle(); }
  static long new_GnPlaylistStorageIterator__SWIG_0(long a0, collection_storage_provider a1, long a2) { return newHandle(); }
  static String GnPlaylistStorageIterator___ref__(long a0, GnPlaylistStorageIterator a1) { return null; }
  static void delete_GnPlaylistStorageIterator(long a0) { }
  static long GnPlaylistStorageIterator_distance(long a0, GnPlaylistStorageIterator a1, long a2, GnPlaylistStorageIterator a3) { return 0; }
  static boolean GnPlaylistStorageIterator_hasNext(long a0, GnPlaylistStorageIterator a1) { return false; }
  static String GnPlaylistStorageIterator_next(long a0, GnPlaylistStorageIterator a1) { return null; }

  static long GnRadioBroadcast_SWIGUpcast(long a0) { return a0; }
  static long new_GnRadioBroadcast(String a0) { return newHandle(); }
  static int GnRadioBroadcast_band(long a0, GnRadioBroadcast a1) { return 0; }
  static String GnRadioBroadcast_callSign(long a0, GnRadioBroadcast a1) { return null; }
  static String GnRadioBroadcast_countryCodeECC(long a0, GnRadioBroadcast a1) { return null; }
  static void delete_GnRadioBroadcast(long a0) { }
  static String GnRadioBroadcast_eId(long a0, GnRadioBroadcast a1) { return null; }
  static String GnRadioBroadcast_ensembleLabel(long a0, GnRadioBroadcast a1) { return null; }
  static String GnRadioBroadcast_frequency(long a0, GnRadioBroadcast a1) { return null; }
  static String GnRadioBroadcast_ixdavanId(long a0, GnRadioBroadcast a1) { return null; }
  static String GnRadioBroadcast_hdMulticast(long a0, GnRadioBroadcast a1) { return null; }
  static boolean GnRadioBroadcast_isNowplayingAvailable(long a0, GnRadioBroadcast a1) { return false; }
  static boolean GnRadioBroadcast_isStreamDataAvailable(long a0, GnRadioBroadcast a1) { return false; }
  static long GnRadioBroadcast_piCodes(long a0, GnRadioBroadcast a1) { return 0; }
  static long GnRadioBroadcast_programServiceNames(long a0, GnRadioBroadcast a1) { return 0; }
  static String GnRadioBroadcast_sCIdS(long a0, GnRadioBroadcast a1) { return null; }
  static String GnRadioBroadcast_sId(long a0, GnRadioBroadcast a1) { return null; }
  static String GnRadioBroadcast_serviceComponentLabel(long a0, GnRadioBroadcast a1) { return null; }
  static String GnRadioBroadcast_serviceLabel(long a0, GnRadioBroadcast a1) { return null; }
  static int GnRadioBroadcast_signalType(long a0, GnRadioBroadcast a1) { return 0; }
  static long GnRadioBroadcast_streams(long a0, GnRadioBroadcast a1) { return 0; }

  static long new_GnRadioBroadcastIterable(long a0, transmission_matched_provider a1, long a2) { return newHandle(); }
  static long GnRadioBroadcastIterable_at(long a0, GnRadioBroadcastIterable a1, long a2) { return 0; }
  static long GnRadioBroadcastIterable_count(long a0, GnRadioBroadcastIterable a1) { return 0; }
  static void delete_GnRadioBroadcastIterable(long a0) { }
  static long GnRadioBroadcastIterable_end(long a0, GnRadioBroadcastIterable a1) { return 0; }
  static long GnRadioBroadcastIterable_getByIndex(long a0, GnRadioBroadcastIterable a1, long a2) { return 0; }
  static long GnRadioBroadcastIterable_getIterator(long a0, GnRadioBroadcastIterable a1) { return 0; }

  static long new_GnRadioBroadcastIterator(long a0, transmission_matched_provider a1, long a2) { return newHandle(); }
  static long GnRadioBroadcastIterator___ref__(long a0, GnRadioBroadcastIterator a1) { return 0; }
  static void delete_GnRadioBroadcastIterator(long a0) { }
  static long GnRadioBroadcastIterator_distance(long a0, GnRadioBroadcastIterator a1, long a2, GnRadioBroadcastIterator a3) { return 0; }
  static boolean GnRadioBroadcastIterator_hasNext(long a0, GnRadioBroadcastIterator a1) { return false; }
  static long GnRadioBroadcastIterator_next(long a0, GnRadioBroadcastIterator a1) { return 0; }

  static long GnRadioCategory_SWIGUpcast(long a0) { return a0; }
  static void delete_GnRadioCategory(long a0) { }
  static String GnRadioCategory_display(long a0, GnRadioCategory a1) { return null; }

  static long new_GnRadioCategoryIterable(long a0, radio_category_provider a1, long a2) { return newHandle(); }
  static long GnRadioCategoryIterable_at(long a0, GnRadioCategoryIterable a1, long a2) { return 0; }
  static long GnRadioCategoryIterable_count(long a0, GnRadioCategoryIterable a1) { return 0; }
  static void delete_GnRadioCategoryIterable(long a0) { }
  static long GnRadioCategoryIterable_end(long a0, GnRadioCategoryIterable a1) { return 0; }
  static long GnRadioCategoryIterable_getByIndex(long a0, GnRadioCategoryIterable a1, long a2) { return 0; }
  static long GnRadioCategoryIterable_getIterator(long a0, GnRadioCategoryIterable a1) { return 0; }

  static long new_GnRadioCategoryIterator(long a0, radio_category_provider a1, long a2) { return newHandle(); }
  static long GnRadioCategoryIterator___ref__(long a0, GnRadioCategoryIterator a1) { return 0; }
  static void delete_GnRadioCategoryIterator(long a0) { }
  static long GnRadioCategoryIterator_distance(long a0, GnRadioCategoryIterator a1, long a2, GnRadioCategoryIterator a3) { return 0; }
  static boolean GnRadioCategoryIterator_hasNext(long a0, GnRadioCategoryIterator a1) { return false; }
  static long GnRadioCategoryIterator_next(long a0, GnRadioCategoryIterator a1) { return 0; }

  static void delete_GnRadioId(long a0) { }
  static long new_GnRadioId__SWIG_0(long a0, GnUser a1, long a2, GnLocale a3, long a4, IGnRadioIdEventsProxyL a5) { return newHandle(); }
  static long new_GnRadioId__SWIG_1(long a0, GnUser a1, long a2, IGnRadioIdEventsProxyL a3) { return newHandle(); }
  static String GnRadioId_buildDate() { return null; }
  static void GnRadioId_enable() { }
  static String GnRadioId_version() { return null; }
  static long GnRadioId_findStations__SWIG_0(long a0, GnRadioId a1) { return 0; }
  static long GnRadioId_findStations__SWIG_1(long a0, GnRadioId a1, long a2, GnDataObject a3) { return 0; }
  static long GnRadioId_infoGet(long a0, GnRadioId a1, String a2) { return 0; }
  static long GnRadioId_options(long a0, GnRadioId a1) { return 0; }
  static void GnRadioId_setBand(long a0, GnRadioId a1, int a2) { }
  static void GnRadioId_setCallSign(long a0, GnRadioId a1, String a2) { }
  static void GnRadioId_setCountryCodeECC(long a0, GnRadioId a1, String a2) { }
  static void GnRadioId_setCountryCodeIsoAlpha2(long a0, GnRadioId a1, String a2) { }
  static void GnRadioId_setCustomText(long a0, GnRadioId a1, String a2, String a3) { }
  static void GnRadioId_setEId(long a0, GnRadioId a1, String a2) { }
  static void GnRadioId_setFrequency(long a0, GnRadioId a1, String a2) { }
  static void GnRadioId_setHasFMProtocol(long a0, GnRadioId a1, boolean a2) { }
  static void GnRadioId_setHdMulticast(long a0, GnRadioId a1, String a2) { }
  static void GnRadioId_setLatitude(long a0, GnRadioId a1, String a2) { }
  static void GnRadioId_setLongitude(long a0, GnRadioId a1, String a2) { }
  static void GnRadioId_setProgramIdentificationCode(long a0, GnRadioId a1, String a2) { }
  static void GnRadioId_setProgramServiceNameHint(long a0, GnRadioId a1, String a2) { }
  static void GnRadioId_setProgramType__SWIG_1(long a0, GnRadioId a1, int a2) { }
  static void GnRadioId_setProgramType__SWIG_0(long a0, GnRadioId a1, int a2) { }
  static void GnRadioId_setSCIdS(long a0, GnRadioId a1, String a2) { }
  static void GnRadioId_setSId(long a0, GnRadioId a1, String a2) { }
  static void GnRadioId_setSignalType(long a0, GnRadioId a1, int a2) { }

  static boolean GnRadioIdChannelObject_isNull(long a0, GnRadioIdChannelObject a1) { return false; }

  static String GnRadioIdOptions_custom__SWIG_1(long a0, GnRadioIdOptions a1, String a2) { return null; }
  static void GnRadioIdOptions_custom__SWIG_0(long a0, GnRadioIdOptions a1, String a2, String a3) { }
  static void delete_GnRadioIdOptions(long a0) { }
  static void GnRadioIdOptions_inlineImage(long a0, GnRadioIdOptions a1, int a2) { }
  static void GnRadioIdOptions_lookupData(long a0, GnRadioIdOptions a1, int a2, boolean a3) { }
  static void GnRadioIdOptions_lookupMode(long a0, GnRadioIdOptions a1, int a2) { }
  static void GnRadioIdOptions_metadataDatabaseIdentifier(long a0, GnRadioIdOptions a1, String a2) { }
  static String GnRadioIdOptions_networkInterface__SWIG_1(long a0, GnRadioIdOptions a1) { return null; }
  static void GnRadioIdOptions_networkInterface__SWIG_0(long a0, GnRadioIdOptions a1, String a2) { }
  static void GnRadioIdOptions_preferResultCoverart(long a0, GnRadioIdOptions a1, boolean a2) { }
  static void GnRadioIdOptions_preferResultExternalId(long a0, GnRadioIdOptions a1, String a2) { }
  static void GnRadioIdOptions_resultSingle(long a0, GnRadioIdOptions a1, boolean a2) { }
  static void GnRadioIdOptions_streamData(long a0, GnRadioIdOptions a1, boolean a2) { }

  static long GnRadioStation_SWIGUpcast(long a0) { return a0; }
  static long GnRadioStation_categories(long a0, GnRadioStation a1) { return 0; }
  static long GnRadioStation_contents(long a0, GnRadioStation a1) { return 0; }
  static void delete_GnRadioStation(long a0) { }
  static String GnRadioStation_ixdavanId(long a0, GnRadioStation a1) { return null; }
  static long GnRadioStation_logo(long a0, GnRadioStation a1) { return 0; }
  static long GnRadioStation_name(long a0, GnRadioStation a1) { return 0; }
  static long GnRadioStation_radioBroadcast(long a0, GnRadioStation a1) { return 0; }

  static long new_GnRadioStationIterable(long a0, radio_station_provider a1, long a2) { return newHandle(); }
  static long GnRadioStationIterable_at(long a0, GnRadioStationIterable a1, long a2) { return 0; }
  static long GnRadioStationIterable_count(long a0, GnRadioStationIterable a1) { return 0; }
  static void delete_GnRadioStationIterable(long a0) { }
  static long GnRadioStationIterable_end(long a0, GnRadioStationIterable a1) { return 0; }
  static long GnRadioStationIterable_getByIndex(long a0, GnRadioStationIterable a1, long a2) { return 0; }
  static long GnRadioStationIterable_getIterator(long a0, GnRadioStationIterable a1) { return 0; }

  static long new_GnRadioStationIterator(long a0, radio_station_provider a1, long a2) { return newHandle(); }
  static long GnRadioStationIterator___ref__(long a0, GnRadioStationIterator a1) { return 0; }
  static void delete_GnRadioStationIterator(long a0) { }
  static long GnRadioStationIterator_distance(long a0, GnRadioStationIterator a1, long a2, GnRadioStationIterator a3) { return 0; }
  static boolean GnRadioStationIterator_hasNext(long a0, GnRadioStationIterator a1) { return false; }
  static long GnRadioStationIterator_next(long a0, GnRadioStationIterator a1) { return 0; }

  static long GnRadioStream_SWIGUpcast(long a0) { return a0; }
  static long GnRadioStream_bitRate(long a0, GnRadioStream a1) { return 0; }
  static short GnRadioStream_channels(long a0, GnRadioStream a1) { return 0; }
  static void delete_GnRadioStream(long a0) { }
  static String GnRadioStream_encoding(long a0, GnRadioStream a1) { return null; }
  static long GnRadioStream_sampleRate(long a0, GnRadioStream a1) { return 0; }
  static String GnRadioStream_url(long a0, GnRadioStream a1) { return null; }

  static long new_GnRadioStreamIterable(long a0, radio_stream_provider a1, long a2) { return newHandle(); }
  static long GnRadioStreamIterable_at(long a0, GnRadioStreamIterable a1, long a2) { return 0; }
  static long GnRadioStreamIterable_count(long a0, GnRadioStreamIterable a1) { return 0; }
  static void delete_GnRadioStreamIterable(long a0) { }
  static long GnRadioStreamIterable_end(long a0, GnRadioStreamIterable a1) { return 0; }
  static long GnRadioStreamIterable_getByIndex(long a0, GnRadioStreamIterable a1, long a2) { return 0; }
  static long GnRadioStreamIterable_getIterator(long a0, GnRadioStreamIterable a1) { return 0; }

  static long new_GnRadioStreamIterator(long a0, radio_stream_provider a1, long a2) { return newHandle(); }
  static long GnRadioStreamIterator___ref__(long a0, GnRadioStreamIterator a1) { return 0; }
  static void delete_GnRadioStreamIterator(long a0) { }
  static long GnRadioStreamIterator_distance(long a0, GnRadioStreamIterator a1, long a2, GnRadioStreamIterator a3) { return 0; }
  static boolean GnRadioStreamIterator_hasNext(long a0, GnRadioStreamIterator a1) { return false; }
  static long GnRadioStreamIterator_next(long a0, GnRadioStreamIterator a1) { return 0; }

  static long GnRecordLabel_SWIGUpcast(long a0) { return a0; }
  static long GnRecordLabel_from(long a0, GnDataObject a1) { return 0; }
  static String GnRecordLabel_gnType() { return null; }
  static void delete_GnRecordLabel(long a0) { }
  static long GnRecordLabel_domains(long a0, GnRecordLabel a1) { return 0; }
  static String GnRecordLabel_licensorName(long a0, GnRecordLabel a1) { return null; }
  static long GnRecordLabel_name(long a0, GnRecordLabel a1) { return 0; }

  static long new_GnTrackIterator(long a0, GnTrackProvider a1, long a2) { return newHandle(); }
  static long GnTrackIterator___ref__(long a0, GnTrackIterator a1) { return 0; }
  static void delete_GnTrackIterator(long a0) { }
  static long GnTrackIterator_distance(long a0, GnTrackIterator a1, long a2, GnTrackIterator a3) { return 0; }
  static boolean GnTrackIterator_hasNext(long a0, GnTrackIterator a1) { return false; }
  static long GnTrackIterator_next(long a0, GnTrackIterator a1) { return 0; }

  static long new_GnTrackProvider(long a0, GnDataObject a1, String a2) { return newHandle(); }
  static long GnTrackProvider_count(long a0, GnTrackProvider a1) { return 0; }
  static void delete_GnTrackProvider(long a0) { }
  static long GnTrackProvider_getData(long a0, GnTrackProvider a1, long a2) { return 0; }

  static boolean GnUserObject_isNull(long a0, GnUserObject a1) { return false; }

  static long new_IGnLogEventsProxyL() { return newHandle(); }
  static void IGnLogEventsProxyL_director_connect(IGnLogEventsProxyL a0, long a1, boolean a2, boolean a3) { }
  static void IGnLogEventsProxyL_change_ownership(IGnLogEventsProxyL a0, long a1, boolean a2) { }
  static void delete_IGnLogEventsProxyL(long a0) { }
  static boolean IGnLogEventsProxyL_logMessage(long a0, IGnLogEventsProxyL a1, int a2, int a3, long a4, String a5) { return false; }

  static long IGnMusicIdFileEventsProxyL_SWIGUpcast(long a0) { return a0; }
  static void delete_IGnMusicIdFileEventsProxyL(long a0) { }
  static long new_IGnMusicIdFileEventsProxyL() { return newHandle(); }
  static void IGnMusicIdFileEventsProxyL_director_connect(IGnMusicIdFileEventsProxyL a0, long a1, boolean a2, boolean a3) { }
  static void IGnMusicIdFileEventsProxyL_gatherFingerprint(long a0, IGnMusicIdFileEventsProxyL a1, long a2, GnMusicIdFileInfo a3, long a4, long a5, long a6, IGnCancellableProxy a7) { }
  static void IGnMusicIdFileEventsProxyL_gatherMetadata(long a0, IGnMusicIdFileEventsProxyL a1, long a2, GnMusicIdFileInfo a3, long a4, long a5, long a6, IGnCancellableProxy a7) { }
  static void IGnMusicIdFileEventsProxyL_musicIdFileAlbumResult(long a0, IGnMusicIdFileEventsProxyL a1, long a2, GnResponseAlbums a3, long a4, long a5, long a6, IGnCancellableProxy a7) { }
  static void IGnMusicIdFileEventsProxyL_musicIdFileComplete(long a0, IGnMusicIdFileEventsProxyL a1, long a2, GnError a3) { }
  static void IGnMusicIdFileEventsProxyL_musicIdFileMatchResult(long a0, IGnMusicIdFileEventsProxyL a1, long a2, GnResponseDataMatches a3, long a4, long a5, long a6, IGnCancellableProxy a7) { }
  static void IGnMusicIdFileEventsProxyL_musicIdFileResultNotFound(long a0, IGnMusicIdFileEventsProxyL a1, long a2, GnMusicIdFileInfo a3, long a4, long a5, long a6, IGnCancellableProxy a7) { }
  static void IGnMusicIdFileEventsProxyL_musicIdFileStatusEvent(long a0, IGnMusicIdFileEventsProxyL a1, long a2, GnMusicIdFileInfo a3, int a4, long a5, long a6, long a7, IGnCancellableProxy a8) { }
  static void IGnMusicIdFileEventsProxyL_change_ownership(IGnMusicIdFileEventsProxyL a0, long a1, boolean a2) { }

  static long IGnMusicIdStreamEventsProxyL_SWIGUpcast(long a0) { return a0; }
  static void delete_IGnMusicIdStreamEventsProxyL(long a0) { }
  static long new_IGnMusicIdStreamEventsProxyL() { return newHandle(); }
  static void IGnMusicIdStreamEventsProxyL_director_connect(IGnMusicIdStreamEventsProxyL a0, long a1, boolean a2, boolean a3) { }
  static void IGnMusicIdStreamEventsProxyL_musicIdStreamAlbumResult(long a0, IGnMusicIdStreamEventsProxyL a1, long a2, GnResponseAlbums a3, long a4, IGnCancellableProxy a5) { }
  static void IGnMusicIdStreamEventsProxyL_musicIdStreamIdentifyCompletedWithError(long a0, IGnMusicIdStreamEventsProxyL a1, long a2, GnError a3) { }
  static void IGnMusicIdStreamEventsProxyL_musicIdStreamIdentifyingStatusEvent(long a0, IGnMusicIdStreamEventsProxyL a1, int a2, long a3, IGnCancellableProxy a4) { }
  static void IGnMusicIdStreamEventsProxyL_musicIdStreamProcessingStatusEvent(long a0, IGnMusicIdStreamEventsProxyL a1, int a2, long a3, IGnCancellableProxy a4) { }
  static void IGnMusicIdStreamEventsProxyL_change_ownership(IGnMusicIdStreamEventsProxyL a0, long a1, boolean a2) { }

  static long IGnRadioIdEventsProxyL_SWIGUpcast(long a0) { return a0; }
  static void delete_IGnRadioIdEventsProxyL(long a0) { }
  static long new_IGnRadioIdEventsProxyL() { return newHandle(); }
  static void IGnRadioIdEventsProxyL_director_connect(IGnRadioIdEventsProxyL a0, long a1, boolean a2, boolean a3) { }
  static void IGnRadioIdEventsProxyL_radioIdError(long a0, IGnRadioIdEventsProxyL a1, long a2, GnError a3) { }
  static void IGnRadioIdEventsProxyL_radioIdIdentifyingStatusEvent(long a0, IGnRadioIdEventsProxyL a1, int a2, long a3, IGnCancellableProxy a4) { }
  static void IGnRadioIdEventsProxyL_radioIdMatchUpdate(long a0, IGnRadioIdEventsProxyL a1, int a2, long a3, GnResponseAlbums a4) { }
  static void IGnRadioIdEventsProxyL_change_ownership(IGnRadioIdEventsProxyL a0, long a1, boolean a2) { }

  static void delete_IGnStatusEventsProxyL(long a0) { }
  static long new_IGnStatusEventsProxyL() { return newHandle(); }
  static void IGnStatusEventsProxyL_director_connect(IGnStatusEventsProxyL a0, long a1, boolean a2, boolean a3) { }
  static void IGnStatusEventsProxyL_statusEvent(long a0, IGnStatusEventsProxyL a1, int a2, long a3, long a4, long a5, long a6, IGnCancellableProxy a7) { }
  static void IGnStatusEventsProxyL_change_ownership(IGnStatusEventsProxyL a0, long a1, boolean a2) { }

  static void delete_list_element_child_provider(long a0) { }
  static long new_list_element_child_provider() { return newHandle(); }
  static long list_element_child_provider_count(long a0, list_element_child_provider a1) { return 0; }
  static long list_element_child_provider_getData(long a0, list_element_child_provider a1, long a2) { return 0; }
  static void delete_list_element_provider(long a0) { }
  static long new_list_element_provider() { return newHandle(); }
  static long list_element_provider_count(long a0, list_element_provider a1) { return 0; }
  static long list_element_provider_getData(long a0, list_element_provider a1, long a2) { return 0; }

  static void delete_locale_info_provider(long a0) { }
  static long new_locale_info_provider() { return newHandle(); }
  static long locale_info_provider_count(long a0, locale_info_provider a1) { return 0; }
  static long locale_info_provider_getData(long a0, locale_info_provider a1, long a2) { return 0; }

  static void delete_moodgrid_provider(long a0) { }
  static long new_moodgrid_provider() { return newHandle(); }
  static long moodgrid_provider_count(long a0, moodgrid_provider a1) { return 0; }
  static long moodgrid_provider_getData(long a0, moodgrid_provider a1, long a2) { return 0; }
  static void delete_moodgrid_result_provider(long a0) { }
  static long moodgrid_result_provider_count(long a0, moodgrid_result_provider a1) { return 0; }
  static long moodgrid_result_provider_getData(long a0, moodgrid_result_provider a1, long a2) { return 0; }

  static void delete_musicid_file_info_provider(long a0) { }
  static long musicid_file_info_provider_count(long a0, musicid_file_info_provider a1) { return 0; }
  static long musicid_file_info_provider_getData(long a0, musicid_file_info_provider a1, long a2) { return 0; }

  static void delete_presentation_data_provider(long a0) { }
  static long new_presentation_data_provider__SWIG_0() { return newHandle(); }
  static long new_presentation_data_provider__SWIG_1(int a0) { return newHandle(); }
  static long presentation_data_provider_count(long a0, presentation_data_provider a1) { return 0; }
  static long presentation_data_provider_getData(long a0, presentation_data_provider a1, long a2) { return 0; }
}
