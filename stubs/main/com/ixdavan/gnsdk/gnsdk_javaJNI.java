/*
 * Every constructor native takes its handle from one counter shared by all types, so handles start
 * at 1 and rise by one per call whatever type is built. In the real native layer a handle is the
 * address of a native object that the matching delete frees; here it points at nothing, and each
 * delete does nothing. Every hasNext answers false and every count answers 0, so any loop over SDK
 * results ends at once. Director connects and ownership changes are empty, so no native event ever
 * reaches a Java listener through this class.
 */
package com.ixdavan.gnsdk;

/**
 * Stands in for the music-recognition SDK's native JNI layer, which is not available here. The natives are
 * plain static methods: constructors hand out fresh handles, an upcast keeps the handle, and every query
 * answers as an SDK with no data (0, false or null); setters and releases do nothing.
 */
class gnsdk_javaJNI {
  /**
   * Last handle handed out, shared by every new_ method; it stays 0 until the first constructor
   * runs.
   */
  private static long lastHandle;

  /**
   * Synchronized so that two threads building objects at once never get the same handle. The
   * increment comes before the read, so the first call gives 1 and the second gives 2. No handle
   * is ever recycled, because the delete methods do not return handles to the counter.
   */
  private static synchronized long newHandle() {
    return ++lastHandle;
  }

  static long new_GnAlbumIterator(long providerPtr, GnAlbumProvider provider, long position) { return newHandle(); }
  static long GnAlbumIterator___ref__(long cPtr, GnAlbumIterator self) { return 0; }
  static void delete_GnAlbumIterator(long cPtr) { }
  static long GnAlbumIterator_distance(long cPtr, GnAlbumIterator self, long otherPtr, GnAlbumIterator other) { return 0; }
  /**
   * Answers false on the first call, so an iterator built here yields no element. The real SDK
   * answers from the native result set, which can hold elements.
   */
  static boolean GnAlbumIterator_hasNext(long cPtr, GnAlbumIterator self) { return false; }
  static long GnAlbumIterator_next(long cPtr, GnAlbumIterator self) { return 0; }

  static long new_GnAssetIterable(long providerPtr, GnAssetProvider provider, long position) { return newHandle(); }
  static long GnAssetIterable_at(long cPtr, GnAssetIterable self, long at) { return 0; }
  static long GnAssetIterable_count(long cPtr, GnAssetIterable self) { return 0; }
  static void delete_GnAssetIterable(long cPtr) { }
  static long GnAssetIterable_end(long cPtr, GnAssetIterable self) { return 0; }
  static long GnAssetIterable_getByIndex(long cPtr, GnAssetIterable self, long index) { return 0; }
  static long GnAssetIterable_getIterator(long cPtr, GnAssetIterable self) { return 0; }

  static long new_GnAssetIterator(long providerPtr, GnAssetProvider provider, long position) { return newHandle(); }
  static long GnAssetIterator___ref__(long cPtr, GnAssetIterator self) { return 0; }
  static void delete_GnAssetIterator(long cPtr) { }
  static long GnAssetIterator_distance(long cPtr, GnAssetIterator self, long otherPtr, GnAssetIterator other) { return 0; }
  static boolean GnAssetIterator_hasNext(long cPtr, GnAssetIterator self) { return false; }
  static long GnAssetIterator_next(long cPtr, GnAssetIterator self) { return 0; }

  static long new_GnAssetProvider(long dataObjectPtr, GnDataObject dataObject, String assetType) { return newHandle(); }
  static long GnAssetProvider_count(long cPtr, GnAssetProvider self) { return 0; }
  static void delete_GnAssetProvider(long cPtr) { }
  static long GnAssetProvider_getData(long cPtr, GnAssetProvider self, long index) { return 0; }

  static long new_GnAudioWorkIterable(long providerPtr, GnAudioWorkProvider provider, long index) { return newHandle(); }
  static long GnAudioWorkIterable_at(long cPtr, GnAudioWorkIterable self, long index) { return 0; }
  static long GnAudioWorkIterable_count(long cPtr, GnAudioWorkIterable self) { return 0; }
  static long GnAudioWorkIterable_end(long cPtr, GnAudioWorkIterable self) { return 0; }
  static long GnAudioWorkIterable_getByIndex(long cPtr, GnAudioWorkIterable self, long index) { return 0; }
  static long GnAudioWorkIterable_getIterator(long cPtr, GnAudioWorkIterable self) { return 0; }
  static void delete_GnAudioWorkIterable(long cPtr) { }

  static long new_GnAudioWorkIterator(long providerPtr, GnAudioWorkProvider provider, long index) { return newHandle(); }
  static long GnAudioWorkIterator___ref__(long cPtr, GnAudioWorkIterator self) { return 0; }
  static long GnAudioWorkIterator_distance(long cPtr, GnAudioWorkIterator self, long otherPtr, GnAudioWorkIterator other) { return 0; }
  static boolean GnAudioWorkIterator_hasNext(long cPtr, GnAudioWorkIterator self) { return false; }
  static long GnAudioWorkIterator_next(long cPtr, GnAudioWorkIterator self) { return 0; }
  static void delete_GnAudioWorkIterator(long cPtr) { }

  static long new_GnAudioWorkProvider(long dataObjectPtr, GnDataObject dataObject, String type) { return newHandle(); }
  static long GnAudioWorkProvider_count(long cPtr, GnAudioWorkProvider self) { return 0; }
  static long GnAudioWorkProvider_getData(long cPtr, GnAudioWorkProvider self, long index) { return 0; }
  static void delete_GnAudioWorkProvider(long cPtr) { }

  static long new_GnBuffer__SWIG_0() { return newHandle(); }
  static long new_GnBuffer__SWIG_1(byte[] bytes, long size) { return newHandle(); }
  /**
   * Gives 0 even for a buffer built from a byte array, because the constructor above ignores the
   * bytes and size it is passed. The real SDK gives the size of the buffer's data.
   */
  static long GnBuffer_size(long cPtr, GnBuffer self) { return 0; }
  static void delete_GnBuffer(long cPtr) { }

  /**
   * Reports the object as non-null although every getter on it answers 0, false or null, so code
   * that checks isNull before reading fields will go on to read those empty fields.
   */
  static boolean GnByteObject_isNull(long cPtr, GnByteObject self) { return false; }

  static long new_GnPlaylistJoinIterable(long providerPtr, collection_join_provider provider, long playlistCollectionUid) { return newHandle(); }
  static long GnPlaylistJoinIterable_at(long cPtr, GnPlaylistJoinIterable self, long uid) { return 0; }
  static long GnPlaylistJoinIterable_count(long cPtr, GnPlaylistJoinIterable self) { return 0; }
  static void delete_GnPlaylistJoinIterable(long cPtr) { }
  static long GnPlaylistJoinIterable_end(long cPtr, GnPlaylistJoinIterable self) { return 0; }
  static long GnPlaylistJoinIterable_getByIndex(long cPtr, GnPlaylistJoinIterable self, long index) { return 0; }
  static long GnPlaylistJoinIterable_getIterator(long cPtr, GnPlaylistJoinIterable self) { return 0; }

  static long new_GnPlaylistJoinIterator(long providerPtr, collection_join_provider provider, long playlistCollectionUid) { return newHandle(); }
  static long GnPlaylistJoinIterator___ref__(long cPtr, GnPlaylistJoinIterator self) { return 0; }
  static void delete_GnPlaylistJoinIterator(long cPtr) { }
  static long GnPlaylistJoinIterator_distance(long cPtr, GnPlaylistJoinIterator self, long otherPtr, GnPlaylistJoinIterator right) { return 0; }
  static boolean GnPlaylistJoinIterator_hasNext(long cPtr, GnPlaylistJoinIterator self) { return false; }
  static long GnPlaylistJoinIterator_next(long cPtr, GnPlaylistJoinIterator self) { return 0; }

  static long new_GnPlaylistResultIdentIterable(long providerPtr, result_provider provider, long startingIdentifierId) { return newHandle(); }
  static long GnPlaylistResultIdentIterable_at(long cPtr, GnPlaylistResultIdentIterable self, long uid) { return 0; }
  static long GnPlaylistResultIdentIterable_count(long cPtr, GnPlaylistResultIdentIterable self) { return 0; }
  static void delete_GnPlaylistResultIdentIterable(long cPtr) { }
  static long GnPlaylistResultIdentIterable_end(long cPtr, GnPlaylistResultIdentIterable self) { return 0; }
  static long GnPlaylistResultIdentIterable_getByIndex(long cPtr, GnPlaylistResultIdentIterable self, long index) { return 0; }
  static long GnPlaylistResultIdentIterable_getIterator(long cPtr, GnPlaylistResultIdentIterable self) { return 0; }

  static long new_GnPlaylistResultIdentIterator(long providerPtr, result_provider provider, long startingIdentifierId) { return newHandle(); }
  static long GnPlaylistResultIdentIterator___ref__(long cPtr, GnPlaylistResultIdentIterator self) { return 0; }
  static void delete_GnPlaylistResultIdentIterator(long cPtr) { }
  static long GnPlaylistResultIdentIterator_distance(long cPtr, GnPlaylistResultIdentIterator self, long otherPtr, GnPlaylistResultIdentIterator right) { return 0; }
  static boolean GnPlaylistResultIdentIterator_hasNext(long cPtr, GnPlaylistResultIdentIterator self) { return false; }
  static long GnPlaylistResultIdentIterator_next(long cPtr, GnPlaylistResultIdentIterator self) { return 0; }

  static long new_GnPlaylistResults() { return newHandle(); }
  static void delete_GnPlaylistResults(long cPtr) { }
  static long GnPlaylistResults_identifiers(long cPtr, GnPlaylistResults self) { return 0; }

  static boolean GnPlaylistResultsObject_isNull(long cPtr, GnPlaylistResultsObject self) { return false; }

  static long new_GnPlaylistStorageIterator__SWIG_1(long originalPtr, GnPlaylistStorageIterator original) { return newHandle(); }
  static long new_GnPlaylistStorageIterator__SWIG_0(long providerPtr, collection_storage_provider provider, long offset) { return newHandle(); }
  static String GnPlaylistStorageIterator___ref__(long cPtr, GnPlaylistStorageIterator self) { return null; }
  static void delete_GnPlaylistStorageIterator(long cPtr) { }
  static long GnPlaylistStorageIterator_distance(long cPtr, GnPlaylistStorageIterator self, long otherPtr, GnPlaylistStorageIterator right) { return 0; }
  static boolean GnPlaylistStorageIterator_hasNext(long cPtr, GnPlaylistStorageIterator self) { return false; }
  static String GnPlaylistStorageIterator_next(long cPtr, GnPlaylistStorageIterator self) { return null; }

  /**
   * Hands back the same handle for the base type. In the SDK the upcast converts the native
   * pointer to one for the base class.
   */
  static long GnRadioBroadcast_SWIGUpcast(long cPtr) { return cPtr; }
  static long new_GnRadioBroadcast(String json) { return newHandle(); }
  static int GnRadioBroadcast_band(long cPtr, GnRadioBroadcast self) { return 0; }
  static String GnRadioBroadcast_callSign(long cPtr, GnRadioBroadcast self) { return null; }
  static String GnRadioBroadcast_countryCodeECC(long cPtr, GnRadioBroadcast self) { return null; }
  static void delete_GnRadioBroadcast(long cPtr) { }
  static String GnRadioBroadcast_eId(long cPtr, GnRadioBroadcast self) { return null; }
  static String GnRadioBroadcast_ensembleLabel(long cPtr, GnRadioBroadcast self) { return null; }
  static String GnRadioBroadcast_frequency(long cPtr, GnRadioBroadcast self) { return null; }
  static String GnRadioBroadcast_ixdavanId(long cPtr, GnRadioBroadcast self) { return null; }
  static String GnRadioBroadcast_hdMulticast(long cPtr, GnRadioBroadcast self) { return null; }
  static boolean GnRadioBroadcast_isNowplayingAvailable(long cPtr, GnRadioBroadcast self) { return false; }
  static boolean GnRadioBroadcast_isStreamDataAvailable(long cPtr, GnRadioBroadcast self) { return false; }
  static long GnRadioBroadcast_piCodes(long cPtr, GnRadioBroadcast self) { return 0; }
  static long GnRadioBroadcast_programServiceNames(long cPtr, GnRadioBroadcast self) { return 0; }
  static String GnRadioBroadcast_sCIdS(long cPtr, GnRadioBroadcast self) { return null; }
  static String GnRadioBroadcast_sId(long cPtr, GnRadioBroadcast self) { return null; }
  static String GnRadioBroadcast_serviceComponentLabel(long cPtr, GnRadioBroadcast self) { return null; }
  static String GnRadioBroadcast_serviceLabel(long cPtr, GnRadioBroadcast self) { return null; }
  static int GnRadioBroadcast_signalType(long cPtr, GnRadioBroadcast self) { return 0; }
  static long GnRadioBroadcast_streams(long cPtr, GnRadioBroadcast self) { return 0; }

  static long new_GnRadioBroadcastIterable(long matchedProviderPtr, transmission_matched_provider matchedProvider, long size) { return newHandle(); }
  static long GnRadioBroadcastIterable_at(long cPtr, GnRadioBroadcastIterable self, long index) { return 0; }
  static long GnRadioBroadcastIterable_count(long cPtr, GnRadioBroadcastIterable self) { return 0; }
  static void delete_GnRadioBroadcastIterable(long cPtr) { }
  static long GnRadioBroadcastIterable_end(long cPtr, GnRadioBroadcastIterable self) { return 0; }
  static long GnRadioBroadcastIterable_getByIndex(long cPtr, GnRadioBroadcastIterable self, long index) { return 0; }
  static long GnRadioBroadcastIterable_getIterator(long cPtr, GnRadioBroadcastIterable self) { return 0; }

  static long new_GnRadioBroadcastIterator(long matchedProviderPtr, transmission_matched_provider matchedProvider, long size) { return newHandle(); }
  static long GnRadioBroadcastIterator___ref__(long cPtr, GnRadioBroadcastIterator self) { return 0; }
  static void delete_GnRadioBroadcastIterator(long cPtr) { }
  static long GnRadioBroadcastIterator_distance(long cPtr, GnRadioBroadcastIterator self, long otherPtr, GnRadioBroadcastIterator other) { return 0; }
  static boolean GnRadioBroadcastIterator_hasNext(long cPtr, GnRadioBroadcastIterator self) { return false; }
  static long GnRadioBroadcastIterator_next(long cPtr, GnRadioBroadcastIterator self) { return 0; }

  static long GnRadioCategory_SWIGUpcast(long cPtr) { return cPtr; }
  static void delete_GnRadioCategory(long cPtr) { }
  static String GnRadioCategory_display(long cPtr, GnRadioCategory self) { return null; }

  static long new_GnRadioCategoryIterable(long categoryProviderPtr, radio_category_provider categoryProvider, long size) { return newHandle(); }
  static long GnRadioCategoryIterable_at(long cPtr, GnRadioCategoryIterable self, long index) { return 0; }
  static long GnRadioCategoryIterable_count(long cPtr, GnRadioCategoryIterable self) { return 0; }
  static void delete_GnRadioCategoryIterable(long cPtr) { }
  static long GnRadioCategoryIterable_end(long cPtr, GnRadioCategoryIterable self) { return 0; }
  static long GnRadioCategoryIterable_getByIndex(long cPtr, GnRadioCategoryIterable self, long index) { return 0; }
  static long GnRadioCategoryIterable_getIterator(long cPtr, GnRadioCategoryIterable self) { return 0; }

  static long new_GnRadioCategoryIterator(long categoryProviderPtr, radio_category_provider categoryProvider, long size) { return newHandle(); }
  static long GnRadioCategoryIterator___ref__(long cPtr, GnRadioCategoryIterator self) { return 0; }
  static void delete_GnRadioCategoryIterator(long cPtr) { }
  static long GnRadioCategoryIterator_distance(long cPtr, GnRadioCategoryIterator self, long otherPtr, GnRadioCategoryIterator other) { return 0; }
  static boolean GnRadioCategoryIterator_hasNext(long cPtr, GnRadioCategoryIterator self) { return false; }
  static long GnRadioCategoryIterator_next(long cPtr, GnRadioCategoryIterator self) { return 0; }

  static void delete_GnRadioId(long cPtr) { }
  static long new_GnRadioId__SWIG_0(long gnUserPtr, GnUser gnUser, long localePtr, GnLocale locale, long eventProxyPtr, IGnRadioIdEventsProxyL eventProxy) { return newHandle(); }
  static long new_GnRadioId__SWIG_1(long gnUserPtr, GnUser gnUser, long eventProxyPtr, IGnRadioIdEventsProxyL eventProxy) { return newHandle(); }
  /**
   * Build date and version, like the other string queries, come back null, so printing or parsing
   * them needs a null check here. In the real SDK they are strings.
   */
  static String GnRadioId_buildDate() { return null; }
  static void GnRadioId_enable() { }
  static String GnRadioId_version() { return null; }
  static long GnRadioId_findStations__SWIG_0(long cPtr, GnRadioId self) { return 0; }
  static long GnRadioId_findStations__SWIG_1(long cPtr, GnRadioId self, long resultSetPtr, GnDataObject resultSet) { return 0; }
  static long GnRadioId_infoGet(long cPtr, GnRadioId self, String fieldName) { return 0; }
  static long GnRadioId_options(long cPtr, GnRadioId self) { return 0; }
  /**
   * Each radio-id setter drops its arguments, so a value set here can never be read back or change
   * a later findStations call, which answers 0 either way.
   */
  static void GnRadioId_setBand(long cPtr, GnRadioId self, int band) { }
  static void GnRadioId_setCallSign(long cPtr, GnRadioId self, String callSign) { }
  static void GnRadioId_setCountryCodeECC(long cPtr, GnRadioId self, String ecc) { }
  static void GnRadioId_setCountryCodeIsoAlpha2(long cPtr, GnRadioId self, String isoAlpha2) { }
  static void GnRadioId_setCustomText(long cPtr, GnRadioId self, String key, String value) { }
  static void GnRadioId_setEId(long cPtr, GnRadioId self, String eId) { }
  static void GnRadioId_setFrequency(long cPtr, GnRadioId self, String frequency) { }
  static void GnRadioId_setHasFMProtocol(long cPtr, GnRadioId self, boolean hasFMProtocol) { }
  static void GnRadioId_setHdMulticast(long cPtr, GnRadioId self, String hdMulticast) { }
  static void GnRadioId_setLatitude(long cPtr, GnRadioId self, String latitude) { }
  static void GnRadioId_setLongitude(long cPtr, GnRadioId self, String longitude) { }
  static void GnRadioId_setProgramIdentificationCode(long cPtr, GnRadioId self, String pi) { }
  static void GnRadioId_setProgramServiceNameHint(long cPtr, GnRadioId self, String nameHint) { }
  static void GnRadioId_setProgramType__SWIG_1(long cPtr, GnRadioId self, int pty) { }
  static void GnRadioId_setProgramType__SWIG_0(long cPtr, GnRadioId self, int pty) { }
  static void GnRadioId_setSCIdS(long cPtr, GnRadioId self, String scIdS) { }
  static void GnRadioId_setSId(long cPtr, GnRadioId self, String sId) { }
  static void GnRadioId_setSignalType(long cPtr, GnRadioId self, int signalType) { }

  static boolean GnRadioIdChannelObject_isNull(long cPtr, GnRadioIdChannelObject self) { return false; }

  /**
   * Gives null even right after the two-argument overload below has stored a value under the same
   * name, since that overload does nothing. The real options object returns the stored value.
   */
  static String GnRadioIdOptions_custom__SWIG_1(long cPtr, GnRadioIdOptions self, String nameValue) { return null; }
  static void GnRadioIdOptions_custom__SWIG_0(long cPtr, GnRadioIdOptions self, String nameValue, String value) { }
  static void delete_GnRadioIdOptions(long cPtr) { }
  static void GnRadioIdOptions_inlineImage(long cPtr, GnRadioIdOptions self, int imageSize) { }
  static void GnRadioIdOptions_lookupData(long cPtr, GnRadioIdOptions self, int dataOption, boolean enable) { }
  static void GnRadioIdOptions_lookupMode(long cPtr, GnRadioIdOptions self, int mode) { }
  static void GnRadioIdOptions_metadataDatabaseIdentifier(long cPtr, GnRadioIdOptions self, String identifier) { }
  static String GnRadioIdOptions_networkInterface__SWIG_1(long cPtr, GnRadioIdOptions self) { return null; }
  static void GnRadioIdOptions_networkInterface__SWIG_0(long cPtr, GnRadioIdOptions self, String networkInterface) { }
  static void GnRadioIdOptions_preferResultCoverart(long cPtr, GnRadioIdOptions self, boolean enabled) { }
  static void GnRadioIdOptions_preferResultExternalId(long cPtr, GnRadioIdOptions self, String sourceId) { }
  static void GnRadioIdOptions_resultSingle(long cPtr, GnRadioIdOptions self, boolean single) { }
  static void GnRadioIdOptions_streamData(long cPtr, GnRadioIdOptions self, boolean enable) { }

  static long GnRadioStation_SWIGUpcast(long cPtr) { return cPtr; }
  static long GnRadioStation_categories(long cPtr, GnRadioStation self) { return 0; }
  static long GnRadioStation_contents(long cPtr, GnRadioStation self) { return 0; }
  static void delete_GnRadioStation(long cPtr) { }
  static String GnRadioStation_ixdavanId(long cPtr, GnRadioStation self) { return null; }
  static long GnRadioStation_logo(long cPtr, GnRadioStation self) { return 0; }
  static long GnRadioStation_name(long cPtr, GnRadioStation self) { return 0; }
  static long GnRadioStation_radioBroadcast(long cPtr, GnRadioStation self) { return 0; }

  static long new_GnRadioStationIterable(long providerPtr, radio_station_provider provider, long chunkSize) { return newHandle(); }
  static long GnRadioStationIterable_at(long cPtr, GnRadioStationIterable self, long index) { return 0; }
  static long GnRadioStationIterable_count(long cPtr, GnRadioStationIterable self) { return 0; }
  static void delete_GnRadioStationIterable(long cPtr) { }
  static long GnRadioStationIterable_end(long cPtr, GnRadioStationIterable self) { return 0; }
  static long GnRadioStationIterable_getByIndex(long cPtr, GnRadioStationIterable self, long index) { return 0; }
  static long GnRadioStationIterable_getIterator(long cPtr, GnRadioStationIterable self) { return 0; }

  static long new_GnRadioStationIterator(long providerPtr, radio_station_provider provider, long index) { return newHandle(); }
  static long GnRadioStationIterator___ref__(long cPtr, GnRadioStationIterator self) { return 0; }
  static void delete_GnRadioStationIterator(long cPtr) { }
  static long GnRadioStationIterator_distance(long cPtr, GnRadioStationIterator self, long otherPtr, GnRadioStationIterator other) { return 0; }
  static boolean GnRadioStationIterator_hasNext(long cPtr, GnRadioStationIterator self) { return false; }
  static long GnRadioStationIterator_next(long cPtr, GnRadioStationIterator self) { return 0; }

  static long GnRadioStream_SWIGUpcast(long cPtr) { return cPtr; }
  static long GnRadioStream_bitRate(long cPtr, GnRadioStream self) { return 0; }
  static short GnRadioStream_channels(long cPtr, GnRadioStream self) { return 0; }
  static void delete_GnRadioStream(long cPtr) { }
  static String GnRadioStream_encoding(long cPtr, GnRadioStream self) { return null; }
  static long GnRadioStream_sampleRate(long cPtr, GnRadioStream self) { return 0; }
  static String GnRadioStream_url(long cPtr, GnRadioStream self) { return null; }

  static long new_GnRadioStreamIterable(long providerPtr, radio_stream_provider provider, long chunkSize) { return newHandle(); }
  static long GnRadioStreamIterable_at(long cPtr, GnRadioStreamIterable self, long index) { return 0; }
  static long GnRadioStreamIterable_count(long cPtr, GnRadioStreamIterable self) { return 0; }
  static void delete_GnRadioStreamIterable(long cPtr) { }
  static long GnRadioStreamIterable_end(long cPtr, GnRadioStreamIterable self) { return 0; }
  static long GnRadioStreamIterable_getByIndex(long cPtr, GnRadioStreamIterable self, long index) { return 0; }
  static long GnRadioStreamIterable_getIterator(long cPtr, GnRadioStreamIterable self) { return 0; }

  static long new_GnRadioStreamIterator(long providerPtr, radio_stream_provider provider, long index) { return newHandle(); }
  static long GnRadioStreamIterator___ref__(long cPtr, GnRadioStreamIterator self) { return 0; }
  static void delete_GnRadioStreamIterator(long cPtr) { }
  static long GnRadioStreamIterator_distance(long cPtr, GnRadioStreamIterator self, long otherPtr, GnRadioStreamIterator other) { return 0; }
  static boolean GnRadioStreamIterator_hasNext(long cPtr, GnRadioStreamIterator self) { return false; }
  static long GnRadioStreamIterator_next(long cPtr, GnRadioStreamIterator self) { return 0; }

  static long GnRecordLabel_SWIGUpcast(long cPtr) { return cPtr; }
  static long GnRecordLabel_from(long sourceDataObjectPtr, GnDataObject sourceDataObject) { return 0; }
  static String GnRecordLabel_gnType() { return null; }
  static void delete_GnRecordLabel(long cPtr) { }
  static long GnRecordLabel_domains(long cPtr, GnRecordLabel self) { return 0; }
  static String GnRecordLabel_licensorName(long cPtr, GnRecordLabel self) { return null; }
  static long GnRecordLabel_name(long cPtr, GnRecordLabel self) { return 0; }

  static long new_GnTrackIterator(long sourcePtr, GnTrackProvider source, long position) { return newHandle(); }
  static long GnTrackIterator___ref__(long cPtr, GnTrackIterator self) { return 0; }
  static void delete_GnTrackIterator(long cPtr) { }
  static long GnTrackIterator_distance(long cPtr, GnTrackIterator self, long otherPtr, GnTrackIterator other) { return 0; }
  static boolean GnTrackIterator_hasNext(long cPtr, GnTrackIterator self) { return false; }
  static long GnTrackIterator_next(long cPtr, GnTrackIterator self) { return 0; }

  static long new_GnTrackProvider(long sourcePtr, GnDataObject source, String returnFields) { return newHandle(); }
  static long GnTrackProvider_count(long cPtr, GnTrackProvider self) { return 0; }
  static void delete_GnTrackProvider(long cPtr) { }
  static long GnTrackProvider_getData(long cPtr, GnTrackProvider self, long ordinal) { return 0; }

  static boolean GnUserObject_isNull(long cPtr, GnUserObject self) { return false; }

  static long new_IGnLogEventsProxyL() { return newHandle(); }
  /**
   * In the real SDK a director connect ties the native object to this Java object, so that native
   * callbacks invoke the Java overrides. Here nothing is tied, so the log listener is never
   * called.
   */
  static void IGnLogEventsProxyL_director_connect(IGnLogEventsProxyL self, long cPtr, boolean memoryOwned, boolean weakGlobal) { }
  static void IGnLogEventsProxyL_change_ownership(IGnLogEventsProxyL self, long cPtr, boolean takeOwnership) { }
  static void delete_IGnLogEventsProxyL(long cPtr) { }
  /**
   * Gives false whatever level and message are passed, and nothing is logged.
   */
  static boolean IGnLogEventsProxyL_logMessage(long cPtr, IGnLogEventsProxyL self, int userCallbackData, int level, long millisecondsSinceLastMsg, String message) { return false; }

  static long IGnMusicIdFileEventsProxyL_SWIGUpcast(long cPtr) { return cPtr; }
  static void delete_IGnMusicIdFileEventsProxyL(long cPtr) { }
  static long new_IGnMusicIdFileEventsProxyL() { return newHandle(); }
  /**
   * The music-id file director is not connected, so the SDK side never calls back into Java; the
   * forwarding methods below do nothing when Java calls them.
   */
  static void IGnMusicIdFileEventsProxyL_director_connect(IGnMusicIdFileEventsProxyL self, long cPtr, boolean memoryOwned, boolean weakGlobal) { }
  static void IGnMusicIdFileEventsProxyL_gatherFingerprint(long cPtr, IGnMusicIdFileEventsProxyL self, long fileInfoPtr, GnMusicIdFileInfo fileInfo, long callbackData, long user, long cancellerPtr, IGnCancellableProxy canceller) { }
  static void IGnMusicIdFileEventsProxyL_gatherMetadata(long cPtr, IGnMusicIdFileEventsProxyL self, long fileInfoPtr, GnMusicIdFileInfo fileInfo, long callbackData, long user, long cancellerPtr, IGnCancellableProxy canceller) { }
  static void IGnMusicIdFileEventsProxyL_musicIdFileAlbumResult(long cPtr, IGnMusicIdFileEventsProxyL self, long albumResultPtr, GnResponseAlbums albumResult, long callbackData, long user, long cancellerPtr, IGnCancellableProxy canceller) { }
  static void IGnMusicIdFileEventsProxyL_musicIdFileComplete(long cPtr, IGnMusicIdFileEventsProxyL self, long errorPtr, GnError error) { }
  static void IGnMusicIdFileEventsProxyL_musicIdFileMatchResult(long cPtr, IGnMusicIdFileEventsProxyL self, long dataMatchesPtr, GnResponseDataMatches dataMatches, long callbackData, long user, long cancellerPtr, IGnCancellableProxy canceller) { }
  static void IGnMusicIdFileEventsProxyL_musicIdFileResultNotFound(long cPtr, IGnMusicIdFileEventsProxyL self, long fileInfoPtr, GnMusicIdFileInfo fileInfo, long callbackData, long user, long cancellerPtr, IGnCancellableProxy canceller) { }
  static void IGnMusicIdFileEventsProxyL_musicIdFileStatusEvent(long cPtr, IGnMusicIdFileEventsProxyL self, long fileInfoPtr, GnMusicIdFileInfo fileInfo, int status, long callbackData, long user, long cancellerPtr, IGnCancellableProxy canceller) { }
  static void IGnMusicIdFileEventsProxyL_change_ownership(IGnMusicIdFileEventsProxyL self, long cPtr, boolean takeOwnership) { }

  static long IGnMusicIdStreamEventsProxyL_SWIGUpcast(long cPtr) { return cPtr; }
  static void delete_IGnMusicIdStreamEventsProxyL(long cPtr) { }
  static long new_IGnMusicIdStreamEventsProxyL() { return newHandle(); }
  /**
   * As with the file events, the stream director is not connected, and the album result, error and
   * status forwards below do nothing.
   */
  static void IGnMusicIdStreamEventsProxyL_director_connect(IGnMusicIdStreamEventsProxyL self, long cPtr, boolean memoryOwned, boolean weakGlobal) { }
  static void IGnMusicIdStreamEventsProxyL_musicIdStreamAlbumResult(long cPtr, IGnMusicIdStreamEventsProxyL self, long albumResultPtr, GnResponseAlbums albumResult, long cancellerPtr, IGnCancellableProxy canceller) { }
  static void IGnMusicIdStreamEventsProxyL_musicIdStreamIdentifyCompletedWithError(long cPtr, IGnMusicIdStreamEventsProxyL self, long errorPtr, GnError error) { }
  static void IGnMusicIdStreamEventsProxyL_musicIdStreamIdentifyingStatusEvent(long cPtr, IGnMusicIdStreamEventsProxyL self, int status, long cancellerPtr, IGnCancellableProxy canceller) { }
  static void IGnMusicIdStreamEventsProxyL_musicIdStreamProcessingStatusEvent(long cPtr, IGnMusicIdStreamEventsProxyL self, int status, long cancellerPtr, IGnCancellableProxy canceller) { }
  static void IGnMusicIdStreamEventsProxyL_change_ownership(IGnMusicIdStreamEventsProxyL self, long cPtr, boolean takeOwnership) { }

  static long IGnRadioIdEventsProxyL_SWIGUpcast(long cPtr) { return cPtr; }
  static void delete_IGnRadioIdEventsProxyL(long cPtr) { }
  static long new_IGnRadioIdEventsProxyL() { return newHandle(); }
  /**
   * The radio-id director is not connected, so errors, identifying status and match updates are
   * never delivered, and the forwarding calls below do nothing.
   */
  static void IGnRadioIdEventsProxyL_director_connect(IGnRadioIdEventsProxyL self, long cPtr, boolean memoryOwned, boolean weakGlobal) { }
  static void IGnRadioIdEventsProxyL_radioIdError(long cPtr, IGnRadioIdEventsProxyL self, long errorPtr, GnError error) { }
  static void IGnRadioIdEventsProxyL_radioIdIdentifyingStatusEvent(long cPtr, IGnRadioIdEventsProxyL self, int status, long cancellerPtr, IGnCancellableProxy canceller) { }
  static void IGnRadioIdEventsProxyL_radioIdMatchUpdate(long cPtr, IGnRadioIdEventsProxyL self, int status, long albumResultPtr, GnResponseAlbums albumResult) { }
  static void IGnRadioIdEventsProxyL_change_ownership(IGnRadioIdEventsProxyL self, long cPtr, boolean takeOwnership) { }

  static void delete_IGnStatusEventsProxyL(long cPtr) { }
  static long new_IGnStatusEventsProxyL() { return newHandle(); }
  /**
   * The status director is not connected, so the percent and byte progress of an operation is
   * never reported through it.
   */
  static void IGnStatusEventsProxyL_director_connect(IGnStatusEventsProxyL self, long cPtr, boolean memoryOwned, boolean weakGlobal) { }
  static void IGnStatusEventsProxyL_statusEvent(long cPtr, IGnStatusEventsProxyL self, int status, long percentComplete, long bytesComplete, long bytesTotal, long cancellerPtr, IGnCancellableProxy canceller) { }
  static void IGnStatusEventsProxyL_change_ownership(IGnStatusEventsProxyL self, long cPtr, boolean takeOwnership) { }

  static void delete_list_element_child_provider(long cPtr) { }
  /**
   * Built with no data source, so a list built on it has no elements: count gives 0 and getData
   * gives 0 for any index, including ones past the end.
   */
  static long new_list_element_child_provider() { return newHandle(); }
  static long list_element_child_provider_count(long cPtr, list_element_child_provider self) { return 0; }
  static long list_element_child_provider_getData(long cPtr, list_element_child_provider self, long index) { return 0; }
  static void delete_list_element_provider(long cPtr) { }
  static long new_list_element_provider() { return newHandle(); }
  static long list_element_provider_count(long cPtr, list_element_provider self) { return 0; }
  static long list_element_provider_getData(long cPtr, list_element_provider self, long index) { return 0; }

  static void delete_locale_info_provider(long cPtr) { }
  static long new_locale_info_provider() { return newHandle(); }
  static long locale_info_provider_count(long cPtr, locale_info_provider self) { return 0; }
  static long locale_info_provider_getData(long cPtr, locale_info_provider self, long index) { return 0; }

  static void delete_moodgrid_provider(long cPtr) { }
  static long new_moodgrid_provider() { return newHandle(); }
  static long moodgrid_provider_count(long cPtr, moodgrid_provider self) { return 0; }
  static long moodgrid_provider_getData(long cPtr, moodgrid_provider self, long index) { return 0; }
  static void delete_moodgrid_result_provider(long cPtr) { }
  static long moodgrid_result_provider_count(long cPtr, moodgrid_result_provider self) { return 0; }
  static long moodgrid_result_provider_getData(long cPtr, moodgrid_result_provider self, long index) { return 0; }

  static void delete_musicid_file_info_provider(long cPtr) { }
  static long musicid_file_info_provider_count(long cPtr, musicid_file_info_provider self) { return 0; }
  static long musicid_file_info_provider_getData(long cPtr, musicid_file_info_provider self, long index) { return 0; }

  static void delete_presentation_data_provider(long cPtr) { }
  static long new_presentation_data_provider__SWIG_0() { return newHandle(); }
  /**
   * The type argument is ignored, so both constructors make equivalent empty providers.
   */
  static long new_presentation_data_provider__SWIG_1(int type) { return newHandle(); }
  static long presentation_data_provider_count(long cPtr, presentation_data_provider self) { return 0; }
  static long presentation_data_provider_getData(long cPtr, presentation_data_provider self, long index) { return 0; }
}
