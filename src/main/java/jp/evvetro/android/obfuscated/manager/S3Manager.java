/*
 * Decides which remote configuration and list files need downloading by comparing a locally stored
 * bucket listing with the records saved after each file's last successful download. refreshS3List
 * reads the listing from the local database at most every five minutes unless forced, and picks
 * out the entries for the app config, two beacon lists, the geo area list and the wifi list. Each
 * sync method asks isChanged whether its entry differs from the saved record, runs its loader, and
 * stores the new record through saveFile only on success. syncAll sets the order: syncAppConfig
 * first requests a fresh listing once its interval has passed and refreshes the app config, and
 * only then do the other lists follow, each gated by app state flags. One shared instance holds
 * this cache, and getInstance swaps in any non-null context it receives.
 */
package jp.evvetro.android.obfuscated.manager;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import jp.evvetro.android.obfuscated.beacon.BeaconDataAccess;
import jp.evvetro.android.obfuscated.beacon.BeaconDataStore;
import jp.evvetro.android.obfuscated.beacon.GeoAreaDbOps;
import jp.evvetro.android.obfuscated.beacon.GeoAreaSource;
import jp.evvetro.android.obfuscated.beacon.ProfileDataStore;
import jp.evvetro.android.obfuscated.core.IdentityManager;
import jp.evvetro.android.obfuscated.model.BucketObject;
import jp.evvetro.android.obfuscated.model.ProfileRecord;
import jp.evvetro.android.obfuscated.network.UrlBuilder;
import jp.evvetro.android.obfuscated.prefs.AppConfigPrefs;
import jp.evvetro.android.obfuscated.prefs.AppStateUtil;
import jp.evvetro.android.obfuscated.prefs.BatchAlarmSetter;
import jp.evvetro.android.obfuscated.prefs.PrefsStore;
import jp.evvetro.android.obfuscated.request.BeaconListLoader;
import jp.evvetro.android.obfuscated.request.BeaconListRequest;
import jp.evvetro.android.obfuscated.request.GeoAreaListRequest;
import jp.evvetro.android.obfuscated.request.ObjectListLoader;
import jp.evvetro.android.obfuscated.request.WifiListLoader;
import jp.evvetro.android.obfuscated.util.AppMetaFlags;
import jp.evvetro.android.obfuscated.util.ConnectivityChecker;
import jp.evvetro.android.obfuscated.util.DateFormatter;
import jp.evvetro.android.tasks.AppConfigManager;

public class S3Manager
{
	/**
	 * S3Manager 内部状態保持用サブクラス
	 */
	private final class S3State
	{

		// ファイルリストの取得時刻(ミリ秒)
		private long listFetchTime = 0L;
		/** appconfigの情報 */
		private BucketObject appConfigFile;
		/** beaconlistの情報 */
		private BucketObject beaconFile;
		/** ppBeaconlistの情報 */
		private BucketObject ppBeaconFile;
		/** geoareaの情報 */
		private BucketObject geoFile;
		/** wifilistの情報 */
		private BucketObject wifiFile;
		// BucketList情報のリクエスト時刻
		private long requestTime = 0L;
		// デバイス個別のappconfigの有無
		private boolean hasAppConfig = false;

		private S3State()
		{
		}

	}

	/**
	 * Holds the entries chosen from the listing plus the request timing; it is created in the
	 * constructor and shared by every sync method.
	 */
	private S3State state = null;
	private Context context = null;

	private S3Manager(Context context)
	{
		this.context = context;
		state = new S3State();
	}

	private String buildPath(String path)
	{
		IdentityManager identify;
		String ret;

		identify = IdentityManager.getInstance(context);
		// Keys are built under the app's auth key: buildPath("/wifi/wifi_list.json.gz") gives
		// "manager_v2/app_key/", then that key, then "/wifi/wifi_list.json.gz". The path must
		// start with a slash to match listing entries exactly.
		ret = "manager_v2/app_key/" + identify.appAuthKey + path;

		return(ret);
	}

	public static S3Manager getInstance(Context context)
	{
		// The first call creates the instance with whatever context it is given; later calls keep
		// the cache and replace the context only when the new one is non-null.
		if(instance == null)
		{
			instance = new S3Manager(context);
		}
		else
		{
			if(context != null)
			{
				instance.context = context;
			}
		}
		return(instance);
	}

	private static S3Manager instance = null;

	/**
	 * 指定されたオブジェクトがAWSのBucketObjectの情報から変更があったかどうかを判定します。
	 * 
	 * @return 変更あり(True)
	 */
	private boolean isChanged(String key, BucketObject waitingObject)
	{
		// A missing key or entry counts as unchanged, so nothing is downloaded.
		if(TextUtils.isEmpty(key) || waitingObject == null)
		{	//対象のオブジェクトがない場合は、チェックは通らない
			return(false);
		}
		try
		{
			boolean result;
			ProfileRecord startObject;

			result = false;

			//この情報は前回までのS3List参照および取得時に保存された情報
			startObject = ProfileDataStore.getProfileData(context, key);

			if(startObject == null)
			{	//存在していない場合は、変更あり
				result = true;
			}
			else if(waitingObject.s3Key.equals(startObject.s3Key) == false ||
			waitingObject.fileLastModified.equals(startObject.fileLastModified) == false)
			{
				// A different key or a different last-modified value means the file must be
				// fetched again; false is returned only when both match the saved record.
				result = true;
			}
			return(result);
		}
		catch(Exception t)
		{
			// Any failure, such as a null key or timestamp on the new entry, reports no change, so
			// the download is skipped.
			return(false);
		}
	}

	/**
	 * 指定されたオブジェクトでS3ListDataStoreを上書きします。
	 * 
	 * @param key 上書きするKey名
	 * @param object 上書きするオブジェクト
	 */
	private void saveFile(String key, BucketObject object)
	{
		ProfileRecord profile;

		profile = ProfileDataStore.getProfileData(context, key);
		// A key with no record yet is inserted by key; an existing record is updated through its
		// row id.
		if(profile == null)
		{
			ProfileDataStore.updateProfileSettingByKey(context, key, object);
		}
		else
		{
			ProfileDataStore.updateProfileSetting(context, profile.id, object);
		}
	}

	/**
	 * S3Listのキャッシュをリフレッシュしてファイルリスト情報を取得します
	 */
	private void refreshS3List(boolean forceUpdate)
	{
		long time;
		boolean newly;

		// Cacheリストが無い場合(つまり初回)
		time = System.currentTimeMillis();
		newly = false;
		// A null state is rebuilt and treated as never read.
		if(state == null)
		{
			state = new S3State();
			newly = true;
		}

		new StringBuilder()
			.append("[PPS3Manager]")
			.append(" currentTime: ").append(time)
			.append(", s3ListRequest: ").append(state.requestTime);

		// ファイル情報の配置
		if(newly || 0 == state.listFetchTime
			|| time > state.listFetchTime + 300000L
			|| time < state.listFetchTime
			|| forceUpdate)
		{
			// The listing is re-read when it has never been read, when more than 300000 ms (five
			// minutes) have passed, when the clock has moved back behind the last read, or on
			// request. After a read at 1,000,000 ms, a call at 1,200,000 reuses the cache and a
			// call at 1,300,001 re-reads it.
			try
			{
				List<BucketObject> list;

				//ローカルデータベースからS3Listを取得
				list = ProfileDataStore.getProfileList(context);
				//リストが取得できない場合は更新不能
				if(list == null)
				{
					// A null listing leaves the previous selection and its timestamp in place, so
					// the next call tries again.
					return;
				}
				//デバイス個別の情報ファイルキーの取得
				String deviceConfig;

				deviceConfig = buildPath("/" +
				IdentityManager.getInstance(context).getDeviceId() + "/app_config.json.gz");
				String appConfig;

				appConfig = buildPath("/app_config.json.gz");
				String beaconList;

				beaconList = buildPath("/beacon/beacon_list.json.gz");
				String ppBeaconList;

				ppBeaconList = buildPath("/beacon/ppbeacon_list.json.gz");
				String geoList;

				geoList = buildPath("/geoarea/geoarea_list.json.gz");
				String wifiList;

				wifiList = buildPath("/wifi/wifi_list.json.gz");
				//ファイル配列を一旦クリア
				state.appConfigFile = null;
				state.beaconFile= null;
				state.ppBeaconFile= null;
				state.geoFile = null;
				state.wifiFile = null;
				//保持しているリストに各種Listが存在しているかを判定し、各種複写
				boolean hasValidConfig;

				// This flag lets the device-specific config win whatever the listing order. If
				// that entry comes first, the generic entry is ignored afterwards; if it comes
				// later, it overwrites the generic one.
				hasValidConfig = false;
				for(BucketObject file: list)
				{
					if(deviceConfig.equals(file.s3Key) == true)
					{	//デバイス個別のappconfigファイルがあるかを判定する
						state.appConfigFile = file;
						hasValidConfig = true;
					}
					else if(appConfig.equals(file.s3Key) == true)
					{	//初期設定のappconfigファイルから取得
						if(hasValidConfig == false)
						{
							state.appConfigFile = file;
						}
					}
					else if(beaconList.equals(file.s3Key) == true)
					{
						state.beaconFile = file;
					}
					else if(ppBeaconList.equals(file.s3Key) == true)
					{
						state.ppBeaconFile = file;
					}
					else if(geoList.equals(file.s3Key) == true)
					{
						state.geoFile = file;
					}
					else if(wifiList.equals(file.s3Key) == true)
					{
						state.wifiFile = file;
					}
				}
				// Records whether the chosen config is the device-specific one, which
				// syncAppConfig later passes to the config fetch. The read time is set only after
				// a full scan, so an exception during the scan leaves the cache due for another
				// read.
				state.hasAppConfig = hasValidConfig;
				//取得実行時間を記録
				state.listFetchTime = time;
			}
			catch(Exception t)
			{
			}
		}
	}

	/**
	 * AppConfigのファイル同期を行います。
	 * 
	 * @return S3Listの取得時期に達して同期処理を行った場合はtrue
	 */
	synchronized private boolean syncAppConfig()
	{
		boolean result;

		result = false;
		if(ConnectivityChecker.isOnline(context) == false)
		{	//事前にオンライン状態をチェックし、オフラインなら処理を途中終了
			return(result);
		}
		// The cached listing is refreshed first, so the checks below use current entries once the
		// five-minute window has passed.
		refreshS3List(false);
		boolean isGetS3List;
		long time;
		long lastTime;

		time = System.currentTimeMillis();
		// The in-memory request time is preferred; while it is still 0, the persisted time is used
		// instead.
		if(0 != state.requestTime)
		{
			lastTime = state.requestTime;
		}
		else
		{
			lastTime = BatchAlarmSetter.getLastS3ListRequestTime(context);
		}
		new StringBuilder()
			.append("[isGetS3List]")
			.append(" currentTime:").append(time)
			.append(", lastTime:").append(lastTime)
			.append(", interval: ").append(AppConfigPrefs.getS3ListUpdateInterval(context));
		// 一定時間経過したか、前回からまだ1回もリクエストしていないときはtrue
		isGetS3List = 0 != lastTime
			&& time <= lastTime + AppConfigPrefs.getS3ListUpdateInterval(context)
			&& time >= lastTime ? false : true;
		// A new listing is requested when no request time is known, when more than the configured
		// interval has passed, or when the clock is behind lastTime. With lastTime 1000 and an
		// interval of 600000, a call at 500000 skips the request and a call at 700000 makes it.
		if(isGetS3List)
		{
			ObjectListLoader loader;

			// loader用意
			loader = new ObjectListLoader(context);
			loader.url = UrlBuilder.buildBucketListUrl(
			IdentityManager.getInstance(context).appAuthKey, null);
			// ロード開始
			if(loader.fetch(true))
			{
				// Only a successful fetch updates both request times and forces a re-read of the
				// listing, so a failed fetch is tried again on the next call.
				state.requestTime = System.currentTimeMillis();
				BatchAlarmSetter.saveS3ListRequestTime(context, state.requestTime);
				refreshS3List(true);
			}
			//同期が完了しているかを判定し、同期が未完了の場合は取得を突入する
			boolean needAppConfigFetch;

			// A fetch starts only when a config entry is listed; a missing stored status code
			// forces it, and otherwise the saved record decides.
			needAppConfigFetch = false;
			if(state.appConfigFile == null)
			{
				//対象のファイルが存在しない場合は取得しない
				needAppConfigFetch = false;
			}
			else if(-1 == PrefsStore.getInt(context, 
			"pp_app_config", "status_code", -1))
			{	// ステータスコードを取得できていない
				needAppConfigFetch = true;
			}
			else
			{	// 最新のs3リストと古い情報を比較
				needAppConfigFetch = isChanged("appconfig", state.appConfigFile);
			}
			if(needAppConfigFetch)
			{
				//appconfigの取得シーケンスを開始
				if(AppMetaFlags.isSdkDevelop(context))
				{
					// This debug-only block stores the config entry's request time, key and
					// last-modified value and removes the stored raw config. Its failures are
					// caught so they never stop the fetch.
					try
					{	// PPDEBUG情報の追加
						String path;
						String lastModified;

						path = state.appConfigFile.s3Key;
						lastModified = state.appConfigFile.fileLastModified;
						try
						{
							PrefsStore.putString(context, "pp_app_config", "pp_config_request_time",
								DateFormatter.format(System.currentTimeMillis(), "yyyy/MM/dd HH:mm:ss.SSS"));
							PrefsStore.putString(context, "pp_app_config", "pp_config_request_path",
								path);
							PrefsStore.putString(context, "pp_app_config",
								"pp_config_request_last_modified", lastModified);
						}
						catch(Exception ex)
						{
							new StringBuilder()
								.append("[PPAppConfigSharedPreferences][saveAppConfigRequestInfo]:")
								.append(ex.getMessage());
						}
						try
						{
							PrefsStore.remove(context, "pp_app_config", "pp_config_raw_data");
						}
						catch(Exception ex)
						{
							new StringBuilder()
								.append("[PPAppConfigSharedPreferences][clearRawAppConfig]:")
								.append(ex.getMessage());
						}
					}
					catch(Exception ex)
					{
						new StringBuilder()
							.append("[PPS3Manager] debug info : ")
							.append(ex.getMessage());
					}
				}
				boolean fetchResult;

				// The flag tells the fetch whether a device-specific config was found. The record
				// is saved only on success, so a failed fetch is retried at the next listing
				// interval.
				fetchResult = AppConfigManager.getInstance(context).fetchConfig(state.hasAppConfig);
				if(fetchResult)
				{
					//成功時：情報の保存を実施
					saveFile("appconfig", state.appConfigFile);
				}
			}
			// True means the listing interval was reached, not that the listing or config download
			// succeeded, and syncAll continues only on true.
			result = true;
		}
		return(result);
	}

	/**
	 * ビーコンリスト同期を行います。
	 * 
	 * @return 同期成功時はtrue
	 */
	private boolean syncBeaconList()
	{
		boolean result;
		boolean needFetch;

		needFetch = false;
		// The list is fetched only when it is listed, hasBeaconData reports local data, and the
		// entry differs from the saved record; in every other case the method reports success
		// without doing any work.
		if(state.beaconFile == null)
		{

		}
		else if(BeaconDataAccess.hasBeaconData(context) == false)
		{

		}
		else
		{
			needFetch = isChanged("beaconlist", state.beaconFile);
		}
		if(needFetch)
		{	//ファイルに変更があった場合は、beaconlistのシーケンス取得を実行
			BeaconListLoader middleware;

			middleware = new BeaconListLoader(context);
			result = middleware.refresh();
			if(result)
			{	//取得成功時に限り、ファイル情報の更新
				saveFile("beaconlist", state.beaconFile);
			}
		}
		else
		{
			result = true;
		}
		return(result);
	}

	/**
	 * Follows the same rule as syncBeaconList for the ppbeaconlist entry, but checks
	 * BeaconDataStore for local data and loads through BeaconListRequest.
	 */
	private boolean syncPPBeaconList()
	{
		boolean result;
		boolean needFetch;

		needFetch = false;
		if(state.ppBeaconFile == null)
		{

		}
		else if(BeaconDataStore.hasBeaconData(context) == false)
		{

		}
		else
		{
			needFetch = isChanged("ppbeaconlist", state.ppBeaconFile);
		}
		if(needFetch)
		{	//ファイルに変更があった場合は、ppbeaconlistのシーケンス取得を実行
			BeaconListRequest middleware;

			middleware = new BeaconListRequest(context);
			result = middleware.load();
			if(result)
			{	//取得成功時に限り、ファイル情報の更新
				saveFile("ppbeaconlist", state.ppBeaconFile);
			}
		}
		else
		{
			result = true;
		}
		return(result);
	}

	/**
	 * Geoリストの同期を行います
	 * 
	 * @return 同期成功時はtrue
	 */
	private boolean syncGeoList()
	{
		boolean result;
		boolean needFetch;

		needFetch = false;
		// Fetches only when the geo entry is listed, local geo area data exists and the entry
		// changed; otherwise it reports success.
		if(state.geoFile == null)
		{

		}
		else if(GeoAreaSource.hasGeoAreaData(context) == false)
		{

		}
		else
		{
			needFetch = isChanged("geolist", state.geoFile);
		}
		if(needFetch)
		{	//ファイルに変更があった場合は、geolistのシーケンス取得を実行
			GeoAreaListRequest middleware;

			middleware = new GeoAreaListRequest(context);
			result = middleware.fetchGeoAreas();
			if(result)
			{	//取得成功時に限り、ファイル情報の更新
				saveFile("geolist", state.geoFile);
			}
		}
		else
		{
			result = true;
		}
		return(result);
	}

	/**
	 * Wifiリストの同期を行います。
	 * 
	 * @return 同期成功時はtrue
	 */
	private boolean syncWifiList()
	{
		boolean result;
		boolean needFetch;

		needFetch = false;
		// Fetches only when the wifi entry is listed, GeoAreaDbOps reports stored areas and the
		// entry changed; otherwise it reports success.
		if(state.wifiFile == null)
		{

		}
		else if(GeoAreaDbOps.hasAreas(context) == false)
		{

		}
		else
		{
			needFetch = isChanged("wifilist", state.wifiFile);
		}
		if(needFetch)
		{	//ファイルに変更があった場合は、wifilistのシーケンス取得を実行
			WifiListLoader middleware;

			middleware = new WifiListLoader(context);
			result = middleware.refresh();
			if(result)
			{	//取得成功時に限り、ファイル情報の更新
				saveFile("wifilist", state.wifiFile);
			}
		}
		else
		{
			result = true;
		}
		return(result);
	}

	/**
	 * 各種のリストの同期を行います。
	 */
	public void syncAll()
	{
		boolean cont;

		// 設定ファイルを同期
		cont = syncAppConfig();
		// False means the device was offline or the listing interval had not passed, so no list is
		// synced on this call.
		if(cont == false)
		{
			return;
		}
		//アプリの動作状態を確認し、無効な状態の場合（アプリ停止中, 同期が許可されていない場合）は取得しない
		if(AppStateUtil.isSyncStopped(context))
		{
			return;
		}
		else if(AppStateUtil.isPermissionEnabled(context) == false)
		{
			return;
		}
		//取得が可能であれば、各対象Listを取得する。
		if(AppStateUtil.isBeaconSyncEnabled(context))
		{
			// The two beacon lists sync together, and the results of all the per-list syncs here
			// are discarded.
			syncBeaconList();
			syncPPBeaconList();
		}
		if(AppStateUtil.isGeoSyncEnabled(context))
		{
			syncGeoList();
		}
		if(AppStateUtil.isWifiSyncEnabled(context))
		{
			syncWifiList();
		}
	}

	/**
	 * 停止フラグが保存されている値と異なる場合、S3ListからAppConfigの情報を削除します。
	 */
	public void invalidateAppConfig(boolean stop)
	{
		// Only a change from the stored stop flag deletes the saved config record.
		if(stop == AppConfigPrefs.isStopped(context))
		{	//当該フラグに変更がなければ、再リクエストは不要
			return;
		}
		if(ProfileDataStore.getProfileData(context, "appconfig") != null)
		{	//S3ListからAppConfigの情報を削除
			// With the record gone, the config is downloaded again the next time syncAppConfig
			// requests a listing that includes a config entry.
			ProfileDataStore.deleteProfileData(context, "appconfig");
		}
	}

	/**
	 * BeaconListファイル取得シーケンス
	 * 
	 * @return 成功時はTrue
	 */
	public boolean syncBeaconLists()
	{
		boolean result1;
		boolean result2;

		// These entry points reuse the locally stored listing without requesting a new one, and
		// re-read it only when its five-minute window has passed.
		refreshS3List(false);
		result1 = syncBeaconList();
		result2 = syncPPBeaconList();
		// Both syncs run before the OR is evaluated; the result is true when either list synced or
		// needed no work.
		return(result1 || result2);
	}

	/**
	 * GeoListファイル取得シーケンス
	 * 
	 * @return 成功時はTrue
	 */
	public boolean syncGeoLists()
	{
		boolean result;

		refreshS3List(false);
		result = syncGeoList();
		return(result);
	}

	/**
	 * WifiListファイル取得シーケンス
	 * 
	 * @return 成功時はTrue
	 */
	public boolean syncWifiLists()
	{
		boolean result;

		refreshS3List(false);
		result = syncWifiList();
		return(result);
	}

}
