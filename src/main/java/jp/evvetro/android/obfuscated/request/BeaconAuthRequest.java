/*
 * Sends a 20-byte slice of a received beacon packet to a server for authentication, either by a
 * waiting HTTP call or through FcmManager. requestAuth stores the slice in the encryptedPacket
 * field as Base64 and obtains a token through AppAuthRequest when the cache is not valid. It then
 * calls buildUrl and prepareData, which reads that field into the JSON body, before posting and
 * handing the reply to parseBeaconAuthResponse. The parser accepts only status code 2000 and
 * merges the returned dates into the beacon already stored under the same product number.
 * sendPacket builds the same JSON but passes it to FcmManager with a request id instead of waiting
 * for a reply.
 */
package jp.evvetro.android.obfuscated.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.util.HashMap;

import jp.evvetro.android.obfuscated.json.JsonMapConverter;
import jp.evvetro.android.obfuscated.bluetooth.ByteFormatter;
import jp.evvetro.android.obfuscated.model.PpBeaconData;
import jp.evvetro.android.obfuscated.beacon.BeaconDataStore;
import jp.evvetro.android.obfuscated.network.UrlBuilder;
import jp.evvetro.android.obfuscated.error.ExceptionFormatter;
import jp.evvetro.android.obfuscated.statistics.ErrorLogger;
import jp.evvetro.android.obfuscated.core.IdentityManager;
import jp.evvetro.android.obfuscated.util.AppMetaFlags;
import jp.evvetro.android.obfuscated.util.DeviceUtil;
import jp.evvetro.android.tasks.FcmManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * beacon authentication request
 */
public final class BeaconAuthRequest extends SyncTask {
	/**
	 * encrypted packet
	 */
	private String encryptedPacket = null;

    public BeaconAuthRequest(final Context context) {
        super(context);
	}

	/**
	 * start request
	 * 
	 * @param packet
	 * @return BeaconData
	 */
	public final PpBeaconData requestAuth(final byte[] packet) {

		String bodyStr = null;
		// Bytes 11 to 30 of the packet form the payload, so a packet shorter than 31 bytes throws
		// ArrayIndexOutOfBoundsException here, before any try block.
		byte[] extractedPacket = new byte[20];

		// payload 20byte only
		for (int loop = 0; loop < extractedPacket.length; loop++) {
			extractedPacket[loop] = packet[11
					+ loop];
		}

		// debug message, built but not output
		new StringBuilder("[PPPPBeaconAuthRequest][startApiRequest] before base64Encrypt length:").append("20")
				.append(" data:").append(ByteFormatter.toHexString(extractedPacket));

		// Kept in a field because prepareData reads it later; NO_WRAP keeps the Base64 text on one
		// line, so the 20 bytes always give 28 characters.
		encryptedPacket = Base64.encodeToString(extractedPacket,
				Base64.NO_WRAP);

		// The token check is skipped entirely when isS3AuthDisuse is true; otherwise a failed
		// storeToken ends the request with null before any network call.
		if (!AppMetaFlags.isS3AuthDisuse(appContext)) {

			if (!isCacheValid()) {
				final boolean authResult = new AppAuthRequest(appContext)
						.storeToken();

				if (!authResult) {
					return null;
				}
			}
		}

		// buildUrl leaves url unchanged when appKey is null.
		buildUrl();

		// message body
		// build JSON
		prepareData();

		// Returned only when the request or parse throws, after the exception is logged.
		final PpBeaconData beaconDto = null;

		try {
			bodyStr = httpClient.request(null, bodies, url, null);

			return parseBeaconAuthResponse(bodyStr);

		} catch (Exception e) {
			ErrorLogger.log(appContext, ExceptionFormatter.format(e));
		}

		return beaconDto;
			
	}

	/**
	 * parse response
	 * 
	 * @param resStr
	 * @return BeaconData
	 */
    public static PpBeaconData parseBeaconAuthResponse(final String resStr) {
		// JSON Object
		JSONObject msg;
		PpBeaconData beaconDto;

		try {
			HashMap<String, String> map = new HashMap<String, String>();
			final String keyStatusCode = "status_code";

			msg = null;
			if (!TextUtils.isEmpty(resStr)) {
				msg = new JSONObject(resStr);
				map = JsonMapConverter.toMap(msg);
			}

			int statusCode = 0;
			// A missing, empty or non-numeric status_code leaves statusCode at 0, which fails the
			// check below; an empty resStr leaves msg null and is rejected the same way.
			if (!TextUtils.isEmpty(map.get(keyStatusCode))) {
				try {
					statusCode = Integer.parseInt(map.get(keyStatusCode));
				} catch (NumberFormatException ignored) {
                }
			}

			if (2000 != statusCode || msg == null) {
				return null;
			}

			beaconDto = new PpBeaconData();
		} catch (JSONException ignored) {
			return null;
		} catch (Exception e) {
			ErrorLogger.log(appContext, ExceptionFormatter.format(e));
			return null;
		}

		try {
			// ---------------------------
			// Parse JSON

			beaconDto.productNo = msg
					.getString("product_no");
			// All five keys are required. If one is missing, the JSONException causes null to be
			// returned.
			beaconDto.beaconKey = msg
					.getString("beaconkey");
			// getString throws JSONException for a missing key, which the catch below turns into
			// null.
			beaconDto.hashKey = msg.getString("hashkey");
			beaconDto.beaconDate = msg
					.getString("beacon_date");
			beaconDto.serverDate = msg
					.getString("server_date");

            // Only a beacon already stored under the returned product number is updated; for an
            // unknown product number null is returned and nothing is written.
            PpBeaconData updateBeacon = BeaconDataStore.getBeaconData(appContext, beaconDto.productNo);

			if (updateBeacon != null) {

				// -- update tag information
                BeaconDataStore.insertBeaconData(appContext, beaconDto);

                // The caller receives the stored record with only its two dates replaced, so
                // fields the auth reply lacks, such as name and coordinates, are kept, while
                // insertBeaconData receives beaconDto.
                updateBeacon.beaconDate = beaconDto.beaconDate;
                updateBeacon.serverDate = beaconDto.serverDate;

                return updateBeacon;
			} else {
				// no data as same as product code
                return null;
			}

        } catch (JSONException ignored) {
            return null;
        } catch (Exception e) {
            ErrorLogger.log(appContext, ExceptionFormatter.format(e));
		}
		
		return beaconDto;
	}

	/**
	 * build URL
	 */
	@Override
	protected final void buildUrl() {
		if (appKey == null) {
			return;
		}

        // The endpoint path does not use appKey, yet the check above still leaves url unset when
        // appKey is null.
        url = UrlBuilder.buildApiUrl("ppbeaconauth");
	}

    public final void sendPacket(final byte[] packet,
                                 final int requestId) {
        // Same extraction as requestAuth, with the same minimum packet length of 31 bytes.
        byte[] extractedPacket = new byte[20];

        // payload 20byte only
        for (int loop = 0; loop < extractedPacket.length; loop++) {
            extractedPacket[loop] = packet[11
                    + loop];
        }

        // debug message, built but not output
        new StringBuilder("[PPPPBeaconAuthRequest][FCM] before base64Encrypt length:").append("20").append(" data:")
                .append(ByteFormatter.toHexString(extractedPacket));

        encryptedPacket = Base64.encodeToString(extractedPacket,
                Base64.NO_WRAP);

        try {
            JSONObject jsonObject = new JSONObject();
            // accumulate on a fresh object stores single values, giving the same body prepareData
            // builds with put.
            jsonObject.accumulate("os", "android");
            jsonObject.accumulate("app", DeviceUtil.getAppPackageName(appContext));
            jsonObject.accumulate("app_key", appKey);
			IdentityManager userIdManager = IdentityManager.getInstance(appContext);
            jsonObject.accumulate("uuid", userIdManager.getDeviceId());
            jsonObject.accumulate("encrypted_packet", encryptedPacket);
            // Any failure while building or sending is swallowed, so the caller gets no signal;
            // requestId is passed through unchanged.
            FcmManager.getInstance(appContext).sendBeaconAuth(jsonObject, requestId);
        } catch (Exception ignored) {
        }
    }

    /**
	 * build JSON body
	 */
	@Override
	protected final void prepareData() {
		String jsonStr = null;

		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("os", "android");
			jsonObject.put("app", DeviceUtil.getAppPackageName(appContext));
			jsonObject.put("app_key", appKey);
			IdentityManager userIdManager = IdentityManager.getInstance(appContext);
			jsonObject.put("uuid", userIdManager.getDeviceId());
			jsonObject.put("encrypted_packet", encryptedPacket);

			// JSON to String
			jsonStr = jsonObject.toString();

			// Appends the body string to bodies, which requestAuth hands to httpClient.request.
			bodies.add(jsonStr);

		} catch (Exception e) {
			e.getMessage();
			e.fillInStackTrace();
		}
	}

	/**
	 * Left empty because requestAuth posts directly instead of downloading.
	 */
	@Override
	protected final void fetchData() {

	}

}
