/*
 * Base broadcast receiver that turns the SDK's result intents into typed callbacks; subclasses
 * override only the no-op hooks they need. onReceive accepts only intents addressed explicitly to
 * this app's package and dispatches by action to one private method per family. Each of these
 * walks the extras keys and casts the matching value to the visit or result type for the arrive,
 * sighting or depart hook. Before the arrive hooks for beacon and Wi-Fi tags, and the at and
 * inside hooks for geo areas, a copy of the visit or result is attached to the tag as its parent.
 * Any exception during dispatch is caught in onReceive, so no callback throws back to the system.
 */
package jp.evvetro.android.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import jp.evvetro.android.PPErrorCause;
import jp.evvetro.android.PPGeoAreaResult;
import jp.evvetro.android.PPGeoAreaTag;
import jp.evvetro.android.PPWifiTagVisit;
import jp.evvetro.android.PPWifiVisit;
import jp.evvetro.android.PPiBeaconTagVisit;
import jp.evvetro.android.PPiBeaconVisit;
import jp.evvetro.android.obfuscated.util.ObjectCopier;

/**
 * Callbacks run on the thread that delivers the broadcast, one call per matching key in the
 * extras.
 */
public abstract class PPSdkApiReceiver extends BroadcastReceiver {
	public void onBeaconArrive(Context context, PPiBeaconVisit visit) {}
	public void onBeaconSighting(Context context, PPiBeaconVisit visit) {}
	public void onBeaconDepart(Context context, PPiBeaconVisit visit) {}
	public void onBeaconTagArrive(Context context, PPiBeaconTagVisit visit) {}
	public void onBeaconTagSighting(Context context, PPiBeaconTagVisit visit) {}
	public void onBeaconTagDepart(Context context, PPiBeaconTagVisit visit) {}
	public void onGeoAreaAt(Context context, PPGeoAreaResult result) {}
	public void onGeoAreaInside(Context context, PPGeoAreaResult result) {}
	public void onGeoAreaLeft(Context context, PPGeoAreaResult result) {}
	public void onWifiArrive(Context context, PPWifiVisit visit) {}
	public void onWifiSighting(Context context, PPWifiVisit visit) {}
	public void onWifiDepart(Context context, PPWifiVisit visit) {}
	public void onWifiTagArrive(Context context, PPWifiTagVisit visit) {}
	public void onWifiTagSighting(Context context, PPWifiTagVisit visit) {}
	public void onWifiTagDepart(Context context, PPWifiTagVisit visit) {}
	public void onErrorCause(Context context, PPErrorCause errorCause) {}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		if(intent == null || context == null) {
			return;
		}

		try {
			String packageName = intent.getPackage();

			// An intent without an explicit package is ignored, so only broadcasts targeted at
			// this package reach the hooks.
			if(packageName == null || !context.getPackageName().equals(packageName)) {
				return;
			}

			String action = intent.getAction();

			if(TextUtils.isEmpty(action)) {//アクション名が取れないなら飛ばす
				return;
			}

			//アクション名で判定
			switch (action) {
				case "jp.evvetro.android.BEACON":
					actBeacon(context, intent.getExtras());
					break;
				case "jp.evvetro.android.BEACON_TAG":
					actBeaconTag(context, intent.getExtras());
					break;
				case "jp.evvetro.android.GEOAREA":
					actGeoArea(context, intent.getExtras());
					break;
				case "jp.evvetro.android.WIFI":
					actWifi(context, intent.getExtras());
					break;
				case "jp.evvetro.android.WIFI_TAG":
					actWifiTag(context, intent.getExtras());
					break;
				case "jp.evvetro.android.ERROR_CAUSE":
					actErrorCause(context, intent.getExtras());
					break;
				default:
					break;
			}

		} catch (Exception e) {
			new StringBuilder("[PPSdkApiReceiver][onReceive] : ").append(e.getMessage());
		}
	}

	/**
	 * Calls onErrorCause once for each matching key, with the value cast to PPErrorCause.
	 */
	private void actErrorCause(final Context context, Bundle receiverBundle) {
		//キーで判定
		for (String key : receiverBundle.keySet()) {
			if (key.equals("ppsdk_action_key_error_cause")) {
				//エラー情報
				onErrorCause(context, (PPErrorCause) receiverBundle.get(key));
			}
		}
	}

	/**
	 * Keys are independent, so a bundle holding arrive and depart triggers both hooks, in the
	 * bundle's key order.
	 */
	private void actBeacon(final Context context, final Bundle receiverBundle) {
		//キーで判定
		for (String key : receiverBundle.keySet()) {
			if (key.equals("ppsdk_action_beacon_arrive")) {
				//Arrive
				onBeaconArrive(context, (PPiBeaconVisit) receiverBundle.get(key));
			} else if (key.equals("ppsdk_action_beacon_visit")) {
				//Sighting
				onBeaconSighting(context, (PPiBeaconVisit) receiverBundle.get(key));
			} else if (key.equals("ppsdk_action_beacon_depart")) {
				//Depart
				onBeaconDepart(context, (PPiBeaconVisit) receiverBundle.get(key));
			}
		}
	}

	/**
	 * Same per-key dispatch as the beacon family, with the Wi-Fi visit type.
	 */
	private void actWifi(final Context context, final Bundle receiverBundle) {
		//キーで判定
		for (String key : receiverBundle.keySet()) {
			if (key.equals("ppsdk_action_wifi_arrive")) {
				//Arrive
				onWifiArrive(context, (PPWifiVisit) receiverBundle.get(key));
			} else if (key.equals("ppsdk_action_wifi_visit")) {
				//Sighting
				onWifiSighting(context, (PPWifiVisit) receiverBundle.get(key));
			} else if (key.equals("ppsdk_action_wifi_depart")) {
				//Depart
				onWifiDepart(context, (PPWifiVisit) receiverBundle.get(key));
			}
		}
	}

	private void actGeoArea(final Context context, final Bundle receiverBundle) {
		//キーで判定
		for (String key : receiverBundle.keySet()) {

			// The cast runs for every key before the switch, including keys it ignores, so every
			// extra in a geo-area bundle must be a PPGeoAreaResult or null.
			PPGeoAreaResult result = (PPGeoAreaResult) receiverBundle.get(key);

			switch (key) {
				case "ppsdk_action_geo_area_at":
					//Arrive
					if (result != null && result.getPpGeoArea() != null) {
						for (PPGeoAreaTag tag : result.getPpGeoArea().getTags()) {
							if (tag == null) {
								continue;
							}
							// Each tag gets its own copy of the result as its parent, so a tag can
							// reach its area result without sharing the object given to the hook.
							tag.setParentGeoAreaResult(PPGeoAreaResult.CREATOR.createFromParcel(ObjectCopier.copy(result)));
						}
					}
					onGeoAreaAt(context, result);
					break;
				// Leaving passes the result unchanged; unlike at and inside, no parent is attached
				// to its tags.
				case "ppsdk_action_geo_area_left":
					//Depart
					onGeoAreaLeft(context, result);
					break;
				case "ppsdk_action_geo_area_inside":
					//Sighting
					if (result != null && result.getPpGeoArea() != null) {
						for (PPGeoAreaTag tag : result.getPpGeoArea().getTags()) {
							if (tag == null) {
								continue;
							}
							tag.setParentGeoAreaResult(PPGeoAreaResult.CREATOR.createFromParcel(ObjectCopier.copy(result)));
						}
					}
					onGeoAreaInside(context, result);
					break;
				default:
					//何もしない
					break;
			}
		}
	}

	/**
	 * Only the arrive case attaches a parent copy; sighting and depart pass the visit through as
	 * cast.
	 */
	private void actBeaconTag(final Context context, final Bundle receiverBundle) {
		//キーで判定
		for (String key : receiverBundle.keySet()) {
			if (key.equals("ppsdk_action_beacon_tag_arrive")) {
				PPiBeaconTagVisit visit = (PPiBeaconTagVisit) receiverBundle.get(key);
				if (visit != null && visit.getPPiBeaconTag() != null) {
					try {
						// A failed copy is swallowed, so onBeaconTagArrive still runs, with a tag
						// that has no parent set.
						visit.getPPiBeaconTag().setParentBeaconTagVisit(
							(PPiBeaconTagVisit) ObjectCopier.copy(visit));
					} catch (Exception e) {
						//握りつぶす
					}
				}

				//Arrive
				onBeaconTagArrive(context, visit);
			} else if (key.equals("ppsdk_action_beacon_tag_visit")) {
				//Sighting
				onBeaconTagSighting(context, (PPiBeaconTagVisit) receiverBundle.get(key));
			} else if (key.equals("ppsdk_action_beacon_tag_depart")) {
				//Depart
				onBeaconTagDepart(context, (PPiBeaconTagVisit) receiverBundle.get(key));
			}
		}
	}

	/**
	 * Mirrors actBeaconTag for Wi-Fi tags: parent copy on arrive only, and copy failures are
	 * ignored.
	 */
	private void actWifiTag(final Context context, final Bundle receiverBundle) {
		//キーで判定
		for (String key : receiverBundle.keySet()) {
			if (key.equals("ppsdk_action_wifi_tag_arrive")) {
				PPWifiTagVisit visit = (PPWifiTagVisit) receiverBundle.get(key);
				if (visit != null && visit.getPPWifiTag() != null) {
					try {
						visit.getPPWifiTag().setParentWifiTagVisit(
							(PPWifiTagVisit) ObjectCopier.copy(visit));
					} catch (Exception e) {
						//握りつぶす
					}
				}

				//Arrive
				onWifiTagArrive(context, visit);
			} else if (key.equals("ppsdk_action_wifi_tag_visit")) {
				//Sighting
				onWifiTagSighting(context, (PPWifiTagVisit) receiverBundle.get(key));
			} else if (key.equals("ppsdk_action_wifi_tag_depart")) {
				//Depart
				onWifiTagDepart(context, (PPWifiTagVisit) receiverBundle.get(key));
			}
		}
	}
}
