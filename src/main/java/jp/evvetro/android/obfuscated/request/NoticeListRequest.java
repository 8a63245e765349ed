/*
 * Fetches the notice list for one detected tag and turns it into a NoticeResponse holding
 * frequency settings and parsed notices. setTagInfo has to be called first, because buildUrl, load
 * and sendTagReport read tagInfo and tagDir. load builds the URL, refreshes the auth token and
 * triggers the gzip download when S3 auth is in use, then requests the list and passes the text to
 * parseResponse. parseResponse saves the app frequency config and collects four notice arrays
 * through parseNotices, whose conditions may use only the keys in ConfigKey and are parsed by the
 * segment, POI and group helpers. sendTagReport instead sends the tag's event details through
 * FcmManager.
 */
package jp.evvetro.android.obfuscated.request;

import android.content.Context;
import android.net.ParseException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jp.evvetro.android.PPTagInf;
import jp.evvetro.android.notification.NotificationData;
import jp.evvetro.android.notification.NoticeResponse;
import jp.evvetro.android.obfuscated.frequency.AppFrequencyConfig;
import jp.evvetro.android.obfuscated.frequency.FrequencyConfigStore;
import jp.evvetro.android.obfuscated.poi.PoiConfig;
import jp.evvetro.android.obfuscated.segment.SegmentGroup;
import jp.evvetro.android.obfuscated.json.JsonMapConverter;
import jp.evvetro.android.obfuscated.network.UrlBuilder;
import jp.evvetro.android.obfuscated.util.AppMetaFlags;
import jp.evvetro.android.obfuscated.util.DateFormatter;
import jp.evvetro.android.tasks.FcmManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notice list request returning fetched notice data to caller
 */
public final class NoticeListRequest extends SyncTask {
    /**
     * tag information
     */
	private PPTagInf tagInfo;
    /**
     * tag directory name
     */
	private String tagDir = null;
	/**
	 * Kept beside appContext because sendTagReport reads the package name from it.
	 */
	private Context context = null;

	public NoticeListRequest(final Context context) {
        super(context);

		this.context = context;
	}

    /**
     * The only condition keys a notice may carry; hasUnknownKey rejects any other key, so a new
     * condition type needs a constant here before notices using it are kept.
     */
    private enum ConfigKey {
        noticeSegmentsConfig("notice_segments_config"),
        noticePoiConfig("notice_poi_config"),
        noticeGroupIdConfig("notice_group_id_config");

        private String key;

        ConfigKey(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * build URL
     */
	@Override
	protected final void buildUrl() {
		// tagInfo must be set before this runs, or the event check throws NullPointerException.
		if (appKey == null) {
			return;
		}

		// AWS S3 request URL
		if (!TextUtils.isEmpty(tagInfo.getEvent())) {
            // URL of notice list as same as tag detection
            url = UrlBuilder.getBucketUrl() + "/" +
                    UrlBuilder.buildPushNoticeUrl(appKey, tagDir, getTagId(), tagInfo.getEvent(), uuid);
		} else {
            // normal path
            final String noticeListPath = tagDir + "/" + getTagId() + "/notice_list.json.gz";
			url = UrlBuilder.buildObjectUrl(appKey, "notice", noticeListPath, uuid);
		}
	}

	/**
	 * prepare data before fetching data
	 */
	@Override
	protected final void prepareData() {
	}

	/**
	 * fetch data
	 */
	@Override
	protected final void fetchData() {
		// Called by load only when S3 auth is in use.
		downloadGzip(url, uuid);
	}
    /**
     * set tag info
     * @param tagInf tag info
     */
	public final void setTagInfo(final PPTagInf tagInf) {
		// tagDir and the tag id are copied out of tagInf, while tagInfo keeps the object for its
		// event.
		tagDir = tagInf.getTargetTagDir();
		tagInfo = tagInf;
		super.setTagId(tagInf.getTagId());
	}
	/**
     * parse response
     * @param resStr JSON format string
     * @return notice list object
     */
	public final NoticeResponse parseResponse(final String resStr) {

        ArrayList<NotificationData> noticeList = new ArrayList<>();
        final NoticeResponse noticeResponse = new NoticeResponse();

        HashMap<String, String> map = new HashMap<String, String>();
		JSONObject msg = null;

		try {
			final String keyStatusCode = "status_code";

			if (!TextUtils.isEmpty(resStr)) {
				msg = new JSONObject(resStr);
				// toNoticeMap yields string values; the notice arrays are parsed again from those
				// strings below.
				map = JsonMapConverter.toNoticeMap(msg);
			}

			int statusCode = 0;
			if (!TextUtils.isEmpty(map.get(keyStatusCode))) {
				try {
					statusCode = Integer.parseInt(map.get(keyStatusCode));
				} catch (NumberFormatException ignored) {
				}
			}

			// Any status other than 2000, or an empty response, returns a response with an empty
			// list rather than null.
			if (2000 == statusCode && msg != null) {

				// for app frequency
                AppFrequencyConfig appFrequencyConfig;
				// A missing or null app_frequency_config saves a config with zero limits and a
				// 00:00 to 00:00 window, so the stored config is replaced on every 2000 reply.
				if (!(msg.isNull("app_frequency_config"))) {
                    appFrequencyConfig = parseFrequencyConfig(msg.getJSONObject("app_frequency_config"));
                    FrequencyConfigStore.save(appFrequencyConfig, appContext);
				} else {
                    appFrequencyConfig = parseFrequencyConfig(null);
                    FrequencyConfigStore.save(appFrequencyConfig, appContext);
				}

                // first entry only carries the app frequency config
                NotificationData dummyNotification = new NotificationData();
                // The first list entry carries only the frequency config and no notice id, so on a
                // 2000 reply the list is never empty and parsed notices start at index 1.
                dummyNotification.setFrequencyConfig(appFrequencyConfig);
                noticeList.add(dummyNotification);

				// for frequent notice
				if (map.get("notices") != null) {
					// The notices and condition_notices arrays become NOTIFICATION_BAR entries;
					// the two data arrays below become APPDATA_ONLY.
					noticeList.addAll(parseNotices(
							new JSONArray(map.get("notices")),
                            NotificationData.NotificationType.NOTIFICATION_BAR));
				}

				// for conditional notice
				if (map.get("condition_notices") != null) {
					noticeList.addAll(parseNotices(
							new JSONArray(
									map.get("condition_notices")),
                            NotificationData.NotificationType.NOTIFICATION_BAR));
                    // Set whenever a condition array key is present, even if every entry in it is
                    // skipped.
                    noticeResponse.setHasConditionNotices(true);
				}

				// for frequent silent notice
				if (map.get("data_notices") != null) {
                    noticeList.addAll(parseNotices(
                            new JSONArray(
                                    map.get("data_notices")),
                            NotificationData.NotificationType.APPDATA_ONLY));
				}

				// for conditional silent notice
				if (map.get("condition_data_notices") != null) {
                    noticeList.addAll(parseNotices(
                            new JSONArray(
                                    map.get("condition_data_notices")),
                            NotificationData.NotificationType.APPDATA_ONLY));
                    noticeResponse.setHasConditionNotices(true);
				}

			}

		} catch (ParseException | JSONException | NullPointerException e) {
			// A parse error replaces the whole list with null, discarding notices parsed so far,
			// though the frequency config may already have been saved.
			e.getMessage();
			noticeList = null;
		}

        noticeResponse.setNotices(noticeList);
		return noticeResponse;
	}

    /**
     * parse data and create data object for notice list
     *
     * @param noticesJson JSONArray of notice list
     * @param noticeType type of notice
     * @return list of notices
     */
    private ArrayList<NotificationData> parseNotices(final JSONArray noticesJson,
															final NotificationData.NotificationType noticeType) {
		// Entries are parsed independently, so one bad entry drops only itself, except a missing
		// notice_id, which ends the loop.
		final ArrayList<NotificationData> noticeList = new ArrayList<NotificationData>();

		String noticeId;

		for (int i = 0; i < noticesJson.length(); i++) {

			final NotificationData notification = new NotificationData();

			try {
				final JSONObject notices = noticesJson.getJSONObject(i);
				final String publishStart = notices
						.getString("publish_start");
				final String publishEnd = notices
						.getString("publish_end");
				// A notice is skipped when millisUntil gives more than 59000 for publish_start or
				// 0 or less for publish_end; e.g. 60000 for the start skips it while 30000 keeps
				// it.
				final long nowTime = DateFormatter.millisUntil(publishStart, "yyyy-MM-dd HH:mm:ss");
				final long publishEndMill = DateFormatter.millisUntil(publishEnd, "yyyy-MM-dd HH:mm:ss");
				if (nowTime > 59000L ||
                        publishEndMill <= 0L) {
					continue;
				}

                // for notice type
                notification.setType(noticeType);

				// for notice_id
				noticeId = notices.optString("notice_id", null);

				// A notice without notice_id ends the whole loop and returns only the notices
				// collected before it; later entries are not read.
				if (noticeId == null) {
					return noticeList;
				}

                notification.setNoticeId(noticeId);

				// for title
                notification.setTitle(notices.optString("title", null));
                // for message
                notification.setMessage(notices.optString("message", null));
				// for url
                notification.setUrl(notices.optString("url", null));

				// for publish_start
                notification.setPublishStart(publishStart);
				// for publish_end
                notification.setPublishEnd(publishEnd);

				// for distribution_notice_data
                notification.setDistributionNoticeData(notices.optString("distribution_notice_data", null));

                // for frequency config
                if (!(notices.isNull("notice_frequency_config"))) {
                    // Without notice_frequency_config setFrequencyConfig is not called for this
                    // notice.
                    notification.setFrequencyConfig(parseFrequencyConfig(notices.getJSONObject("notice_frequency_config")));
				}

                // for conditions
				if (!(notices.isNull("conditions"))) {
					final JSONObject conditionsJson = notices
							.getJSONObject("conditions");
                    // Skip notice if unknown key is in conditionsJson
                    if (hasUnknownKey(conditionsJson)) {
                        // A notice whose conditions contain any key outside ConfigKey is dropped
                        // rather than kept without that condition.
                        continue;
                    }

                    // for segment groups
                    if (!(conditionsJson.isNull(ConfigKey.noticeSegmentsConfig.getKey()))) {
                        final JSONObject segmentsConfig =
                                conditionsJson.getJSONObject(ConfigKey.noticeSegmentsConfig.getKey());
                        // segments has to be an array, or the exception drops this notice.
                        final JSONArray segmentGroupJson = segmentsConfig
                                .getJSONArray("segments");

                        final List<SegmentGroup> segmentGroups = parseSegments(segmentGroupJson);
                        notification.setSegmentGroups(segmentGroups);
                    }

                    // for geo area tags
                    if (!(conditionsJson.isNull(ConfigKey.noticePoiConfig.getKey()))) {
                        final JSONObject poiConfig = conditionsJson.getJSONObject(ConfigKey.noticePoiConfig.getKey());
                        // poi has to be an object; parsePoiConfig itself never throws.
                        final JSONObject poiJson = poiConfig.getJSONObject("poi");

                        final PoiConfig poi = parsePoiConfig(poiJson);
                        notification.setPoiConfig(poi);
                    }

                    if (!(conditionsJson.isNull(ConfigKey.noticeGroupIdConfig.getKey()))) {
                        final JSONObject config = conditionsJson.getJSONObject(ConfigKey.noticeGroupIdConfig.getKey());
                        // group_id is required once the group config object is present.
                        final String groupId = config.getString("group_id");
                        notification.setGroupId(groupId);
                    }
				}

            } catch (Exception e) {
                // Any exception, such as a missing publish date or a malformed condition, drops
                // only this notice and moves on to the next.
                e.getLocalizedMessage();
                continue;
            }

			noticeList.add(notification);
		}

		return noticeList;
	}

    /**
     * parse segments data and create list of SegmentGroup
     *
     * @param segmentsJson JSONArray in segments
     * @return list of SegmentGroup
     */
	private static List<SegmentGroup> parseSegments(final JSONArray segmentsJson) {
		// On error the groups parsed so far are returned and the failing group is lost.
		List<SegmentGroup> segmentGroups = new ArrayList<SegmentGroup>();
		try {

			for (int i = 0; i < segmentsJson.length(); i++) {
				// get 1 json array
				final JSONObject json = segmentsJson.getJSONObject(i);

                final SegmentGroup segmentGroup = new SegmentGroup();
				final Iterator<String> jsonKeys = json.keys();

				while (jsonKeys.hasNext()) {
					// get key
					final String key = jsonKeys.next();

					// Check "segment_group_andor"
					if (key.equals("segment_group_andor")) {
						// Set value of "segment_group_andor"
						segmentGroup.setAndOr(json
								.getString("segment_group_andor"));
					} else {
						// Every key other than segment_group_andor must hold an array, e.g. an
						// object with segment_group_andor "and" and age ["20","30"] gives one
						// group with andOr set and an age list of two strings.
						final List<String> values = JsonMapConverter.toStringList(json.getJSONArray(key));
                        // set key and value
                        segmentGroup.put(key, values);
					}

				}
                // Add Segment group
                segmentGroups.add(segmentGroup);
			}
		} catch (JSONException e) {
			e.getMessage();
		} catch (Exception e) {
			e.getMessage();
		}

		return segmentGroups;
	}


    /**
     * parse frequency_config data and create object for frequency_config
     * @param json json format string
     * @return return frequency config object
     */
    private static AppFrequencyConfig parseFrequencyConfig(JSONObject json) {
        final AppFrequencyConfig freqConfig = new AppFrequencyConfig();

        // A null config gives zero limits and intervals, a 00:00 to 00:00 window and no reset
        // dates.
        if(json == null) {
            freqConfig.setPushLimit(0);
            freqConfig.setPushIntervalTime(0);
            freqConfig.setUserPushIntervalTime(0);
            freqConfig.setMaxNoticeCount(0);
            freqConfig.setNgStartTime("00:00");
            freqConfig.setNgEndTime("00:00");
            freqConfig.setResetFrequencyDate((HashMap<String,String>) null);
            freqConfig.setRepushUntilOpened(0);
        } else {
            try {
                // set parameter
                freqConfig.setPushLimit(json.getInt("push_limit"));
                freqConfig.setPushIntervalTime(json.getInt("push_interval_time"));
                freqConfig.setUserPushIntervalTime(json.getInt("user_push_interval_time"));
                freqConfig.setMaxNoticeCount(json.getInt("max_notice_count"));
                freqConfig.setNgStartTime(json.getString("ng_start_time"));
                freqConfig.setNgEndTime(json.getString("ng_end_time"));
                if (json.has("reset_frequency_date")) {
                    final JSONObject resetDateJson = json.getJSONObject("reset_frequency_date");
                    final HashMap<String, String> resetDateMap = new HashMap<>();
                    Iterator<String> jsonKeys = resetDateJson.keys();
                    while (jsonKeys.hasNext()) {
                        String key = jsonKeys.next();
                        Object value = resetDateJson.get(key);
                        // Nested arrays and objects in reset_frequency_date are skipped; numbers
                        // and booleans are stored as their text.
                        if (!(value instanceof JSONArray ||
                                value instanceof JSONObject)) {
                            resetDateMap.put(key, resetDateJson.getString(key));
                        }
                    }
                    freqConfig.setResetFrequencyDate(resetDateMap);
                }
                // repush_until_opened is optional and is left unset when absent.
                if (json.has("repush_until_opened")) {
                    freqConfig.setRepushUntilOpened(json.getInt("repush_until_opened"));
                }


            } catch (Exception e) {
                e.getMessage();
            }
        }

        return freqConfig;
    }


    /**
     * parse json of geo area tag
     * @param poiJson json format string
     */
    private static PoiConfig parsePoiConfig(JSONObject poiJson) {
        // A missing POI array leaves both fields unset, and a missing geoareatag_id leaves only
        // the list set.
        final PoiConfig poi = new PoiConfig();

        try {
            //parse List of "POI"
            final JSONArray locationIdArray = poiJson.getJSONArray("POI");

            poi.setPoiList(JsonMapConverter.toStringList(locationIdArray));
            poi.setGeoAreaTagId(poiJson.getString("geoareatag_id"));
        } catch (Exception e) {
            e.getMessage();
        }

        return poi;
    }

    /**
     * check if unknown key is in json data
     * @param root json data
     * @return if unknown key is included, return true
     */
    private static boolean hasUnknownKey(JSONObject root) {
        // Returns true at the first key matching no ConfigKey value; an object with no keys
        // returns false.
        Iterator<String> jsonKeys = root.keys();
        while (jsonKeys.hasNext()) {
            String key = jsonKeys.next();
            boolean isMatched = false;
            for (ConfigKey configKey: ConfigKey.values()) {
                if (key.equals(configKey.getKey())) {
                    isMatched = true;
                    break;
                }
            }
            if (isMatched) {
                continue;
            }
            return true;
        }
        return false;
    }

	/**
	 * exec request to parse it as response
	 * 
	 * @return response
	 */
	public final NoticeResponse load() {
		// Returns null when the token refresh fails or an exception escapes before parsing;
		// otherwise it returns parseResponse's result.
		NoticeResponse noticeResponse = null;

		try {
			buildUrl();

			// When isS3AuthDisuse is true only the httpClient request below runs, with no token
			// check or download.
			if (!AppMetaFlags.isS3AuthDisuse(appContext)) {
				if (!isCacheValid()) {
					final boolean authResult = new AppAuthRequest(appContext).storeToken();

					if (!authResult) {
						return null;
					}
				}

				fetchData();
			}

			// No last-modified key is passed, unlike the beacon list request.
			final String msg = httpClient.request(params, null, url, null);

			noticeResponse = parseResponse(msg);
		} catch (Exception e) {
            e.getMessage();
		}

		return noticeResponse;
	}

	/**
	 * Needs setTagInfo first; the key sent is the same push-notice path buildUrl uses for an
	 * event, without the bucket URL prefix, with the bucket name sent separately.
	 */
	public final void sendTagReport() {
		if (appKey == null) {
			return;
		}

		try {
			final String appId = context.getPackageName();
			final String event = tagInfo.getEvent();
			final String url = UrlBuilder.buildPushNoticeUrl(appKey, tagDir,
					getTagId(), event, uuid);

			final JSONObject jsonObject = new JSONObject();
			jsonObject.accumulate("os", "android");
			jsonObject.accumulate("appid", appId);
			jsonObject.accumulate("uuid", uuid);
			jsonObject.accumulate("bucket", UrlBuilder.getBucketName());
			jsonObject.accumulate("key", url);
			jsonObject.accumulate("app_key", appKey);
			// tag_type is tagDir up to the first underscore, e.g. beacon_list gives beacon; a
			// tagDir without an underscore is sent whole, and an empty one gives an empty string.
			final String tagType = TextUtils.isEmpty(tagDir) ? "" : tagDir.split("_")[0];
            jsonObject.accumulate("tag_type", tagType);
			jsonObject.accumulate("tag_id", getTagId());
			jsonObject.accumulate("event", event);
            // Failures are swallowed, so the caller gets no result either way.
            FcmManager.getInstance(appContext).sendNoticeList(jsonObject, tagInfo);
        } catch (final Exception ignored) {
        }
	}

}
