/*
 * Builds and sends every router command the app issues, one public method per command, and each
 * method returns false only when it lacks a target URL or other cached data it needs. Each method
 * reads the API URL, remote flag, token and sometimes the user's secret key from the DataCache
 * singleton at call time. It then builds an FmsHttpClient, attaches a response listener specific
 * to that command and built around the caller's Handler, fills a request object from the http.api
 * package, and names the remote method string. Most commands are handed to WorkerService.pushTask.
 * check_speed, upgrade, app_control, cloud_app_list and listuser instead call execute on the
 * client directly, and four of them start the listener's timer first. A true result only means the
 * request was handed off, not that the router accepted it.
 */
package com.fenvilin.smart.router;

import android.os.Handler;

import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.Logger;
import com.fenvilin.smart.entity.Constants;
import com.fenvilin.smart.entity.HealthSleepItem;
import com.fenvilin.smart.http.api.AddSleepItem;
import com.fenvilin.smart.http.api.AppControl;
import com.fenvilin.smart.http.api.AppDownload;
import com.fenvilin.smart.http.api.AppInfo;
import com.fenvilin.smart.http.api.AppInfoFromFcloud;
import com.fenvilin.smart.http.api.AppSetup;
import com.fenvilin.smart.http.api.AppSetupProgress;
import com.fenvilin.smart.http.api.CancelAppSetup;
import com.fenvilin.smart.http.api.CheckSpeed;
import com.fenvilin.smart.http.api.DeleteSleepItem;
import com.fenvilin.smart.http.api.FWDownload;
import com.fenvilin.smart.http.api.FWDownloadCancel;
import com.fenvilin.smart.http.api.FWDownloadProgress;
import com.fenvilin.smart.http.api.FormatRouterDisk;
import com.fenvilin.smart.http.api.GetFirmwareInfo;
import com.fenvilin.smart.http.api.GetGuestWiFi;
import com.fenvilin.smart.http.api.GetHealthMode;
import com.fenvilin.smart.http.api.GetLedStatus;
import com.fenvilin.smart.http.api.GetNetTypeDetect;
import com.fenvilin.smart.http.api.GetNetworkInfo;
import com.fenvilin.smart.http.api.GetWifiInfo;
import com.fenvilin.smart.http.api.LedControl;
import com.fenvilin.smart.http.api.ModifySleepItem;
import com.fenvilin.smart.http.api.Restart;
import com.fenvilin.smart.http.api.Restore;
import com.fenvilin.smart.http.api.RouterBaseInfo;
import com.fenvilin.smart.http.api.RouterInitConfig;
import com.fenvilin.smart.http.api.RouterSleep;
import com.fenvilin.smart.http.api.RouterStatus;
import com.fenvilin.smart.http.api.RouterWake;
import com.fenvilin.smart.http.api.SetDial;
import com.fenvilin.smart.http.api.SetDynamicIP;
import com.fenvilin.smart.http.api.SetGuestWiFi;
import com.fenvilin.smart.http.api.SetHealthMode;
import com.fenvilin.smart.http.api.SetStaticIP;
import com.fenvilin.smart.http.api.SetWifi;
import com.fenvilin.smart.http.api.ShutDown;
import com.fenvilin.smart.http.api.SkyAccount;
import com.fenvilin.smart.http.api.TerminalControl;
import com.fenvilin.smart.http.api.TerminalSetBlackList;
import com.fenvilin.smart.http.api.TerminalStatus;
import com.fenvilin.smart.http.api.TimeRestartGet;
import com.fenvilin.smart.http.api.TimeRestartSet;
import com.fenvilin.smart.http.api.UpdateRouterName;
import com.fenvilin.smart.http.api.Upgrade;
import com.fenvilin.smart.http.client.FmsHttpClient;
import com.fenvilin.smart.service.WorkerService;

/**
 * Declares no fields, so every call starts from whatever DataCache holds at that moment. A change
 * to the token, the remote flag or the API URL there is picked up by the next call without
 * touching this class.
 */
public class RouterManager {
	/*
	 * get router info
	 */
	public boolean routerBaseInfo(final Handler handler) {
		// Queues a router_base_info query. setMethod and SetRequestData both receive the same
		// method string, as in every command here, so a new command should keep the two identical.
		Logger.log_info("RouterBaseInfo enter!");
		
		// A null API URL means no endpoint is known yet. Returning false before any object is
		// built means nothing is queued, and the caller has to react to the refusal itself.
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null)
			return false;
		
		// The no-argument client gets its listener, method and endpoint through setters, unlike
		// the four-argument form used further down by the commands that need the secret key.
		FmsHttpClient httpClient = new FmsHttpClient();
		RouterBaseInfoResponseListener response = new RouterBaseInfoResponseListener(handler);
		httpClient.setResponseListener(response);
		httpClient.setMethod("router_base_info");
		httpClient.setEndpointURL(url);
		
		// The remote flag and token are read at call time and go into the request object, so a
		// request built before a token change still carries the old token.
		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();
		
		RouterBaseInfo routerBaseInfo = new RouterBaseInfo();
		routerBaseInfo.SetRequestData(isRemote, token, "router_base_info");
		
		// The request, listener and client are handed to WorkerService together. The true that
		// follows only confirms the hand-off.
		WorkerService.getInstance().pushTask(routerBaseInfo, response, httpClient);
		return true;
	}
	
	public boolean routerStatus(final Handler handler) {
		// Queues router_status with nothing beyond the shared remote flag and token. The flag and
		// token are read before setMethod here, which does not change what gets sent.
		Logger.log_info("routerStatus enter!");
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null)
			return false;
		
		FmsHttpClient httpClient = new FmsHttpClient();
		RouterStatusResponseListener response = new RouterStatusResponseListener(handler);
		httpClient.setResponseListener(response);
		
		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();
		
		httpClient.setMethod("router_status");
		httpClient.setEndpointURL(url);
		
		RouterStatus status = new RouterStatus();
		status.SetRequestData(isRemote, token, "router_status");
		
		WorkerService.getInstance().pushTask(status, response, httpClient);
		return true;
	}
	
	public boolean updateRouterName(final Handler handler, final String router_name) {
		// Sends update_router_name carrying the new name.
		Logger.log_info("updateRouterName enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null)
			return false;
		
		FmsHttpClient httpClient = new FmsHttpClient();
		UpdateRouterNameResponseListener response = new UpdateRouterNameResponseListener(handler);
		// The name is given to the listener as well as to the request, so the value the user asked
		// for is available on the reply side. The request receives its arguments in the order
		// name, remote flag, token, method.
		response.setRouter_name(router_name);
		httpClient.setResponseListener(response);
		
		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();
		
		httpClient.setMethod("update_router_name");
		httpClient.setEndpointURL(url);
		
		UpdateRouterName updateRouterName = new UpdateRouterName();
		updateRouterName.SetRequestData(router_name, isRemote, token, "update_router_name");
		
		WorkerService.getInstance().pushTask(updateRouterName, response, httpClient);
		return true;
	}
	
	/*
	 * get firmware info
	 */
	public boolean getFirmwareInfo(final Handler handler) {
		// Queues get_firmware_info. Like the other read-only queries it takes only the handler.
		Logger.log_info("getFirmwareInfo enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null) {
			return false;
		}
		
		FmsHttpClient httpClient = new FmsHttpClient();
		GetFirmwareInfoResponseListener response = new GetFirmwareInfoResponseListener(handler);
		httpClient.setResponseListener(response);
		
		boolean isRemote = DataCache.getInstance().isRemote();
		String token     = DataCache.getInstance().getToken();
		
		httpClient.setMethod("get_firmware_info");
		httpClient.setEndpointURL(url);
		
		GetFirmwareInfo getFirmwareInfo = new GetFirmwareInfo();
		getFirmwareInfo.SetRequestData(isRemote, token, "get_firmware_info");
		
		WorkerService.getInstance().pushTask(getFirmwareInfo, response, httpClient);
		return true;
	}
	
	/*
	 * restart
	 */
	public boolean restart(final Handler handler) {
		// Queues the restart command. The only failure this method reports is the false return
		// when no API URL is cached.
		Logger.log_info("restart enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null)
			return false;
		
		FmsHttpClient httpClient = new FmsHttpClient();
		RestartResponseListener response = new RestartResponseListener(handler);
		httpClient.setResponseListener(response);
		
		
		httpClient.setMethod("restart");
		httpClient.setEndpointURL(url);
		
		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();
		
		Restart restart = new Restart();
		restart.SetRequestData(isRemote, token, "restart");
		
		WorkerService.getInstance().pushTask(restart, response, httpClient);
		return true;
	}
	
	/**
	 * Sends set_restart_time. timeType, timeHour, timeMinute and enable are passed through as
	 * strings without any check or conversion here, so their format is whatever the caller
	 * supplies.
	 */
	public boolean setRestartTime(final Handler handler, final String timeType,final String timeHour,final String timeMinute,final String enable) {
		Logger.log_info("restart enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null)
			return false;
		
		FmsHttpClient httpClient = new FmsHttpClient();
		TimeRestartSetResponseListener response = new TimeRestartSetResponseListener(handler);
		httpClient.setResponseListener(response);
		
		
		httpClient.setMethod("set_restart_time");
		httpClient.setEndpointURL(url);
		
		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();
		
		TimeRestartSet restart = new TimeRestartSet();
		// TimeRestartSet takes the remote flag, token and method first and the schedule values
		// after them. This is the reverse of most request objects in this class, where the command
		// values come first.
		restart.SetRequestData(isRemote, token, "set_restart_time",timeType,timeHour,timeMinute,enable);
		
		WorkerService.getInstance().pushTask(restart, response, httpClient);
		return true;
	}
	/**
	 * Reads the schedule that setRestartTime writes, using get_restart_time with no extra
	 * arguments.
	 */
	public boolean getRestartTimeInfo(final Handler handler) {
		Logger.log_info("restart enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null)
			return false;
		
		FmsHttpClient httpClient = new FmsHttpClient();
		TimeRestartGetResponseListener response = new TimeRestartGetResponseListener(handler);
		httpClient.setResponseListener(response);
		
		
		httpClient.setMethod("get_restart_time");
		httpClient.setEndpointURL(url);
		
		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();
		
		TimeRestartGet restart = new TimeRestartGet();
		restart.SetRequestData(isRemote, token, "get_restart_time");
		
		WorkerService.getInstance().pushTask(restart, response, httpClient);
		return true;
	}
	
	public boolean shutdown(final Handler handler) {
		// Queues shutdown. The structure is the same as restart, only the listener, request type
		// and method string differ.
		Logger.log_info("shutdown enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null) {
			return false;
		}
		
		FmsHttpClient httpClient = new FmsHttpClient();
		ShutDownResponseListener response = new ShutDownResponseListener(handler);
		httpClient.setResponseListener(response);
		
		httpClient.setMethod("shutdown");
		httpClient.setEndpointURL(url);
		
		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();
		
		ShutDown shutdown = new ShutDown();
		shutdown.SetRequestData(isRemote, token, "shutdown");
		
		WorkerService.getInstance().pushTask(shutdown, response, httpClient);
		return true;
	}
	
	/*
	 * router sleep
	 */
	public boolean routerSleep(final Handler handler) {
		// Queues router_sleep with no parameters. routerWake below sends the matching router_wake.
		Logger.log_info("routerSleep enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null) {
			return false;
		}
		
		FmsHttpClient httpClient = new FmsHttpClient();
		RouterSleepResponseListener response = new RouterSleepResponseListener(handler);
		httpClient.setResponseListener(response);
		
		httpClient.setMethod("router_sleep");
		httpClient.setEndpointURL(url);
		
		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();
		
		RouterSleep routerSleep = new RouterSleep();
		routerSleep.SetRequestData(isRemote, token, "router_sleep");
		
		WorkerService.getInstance().pushTask(routerSleep, response, httpClient);
		return true;
	}
	
	/*
	 * router wake
	 */
	public boolean routerWake(final Handler handler) {
		// Queues router_wake, built the same way as routerSleep with its own listener and request
		// type.
		Logger.log_info("routerSleep enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null) {
			return false;
		}
		
		FmsHttpClient httpClient = new FmsHttpClient();
		RouterWakeResponseListener response = new RouterWakeResponseListener(handler);
		httpClient.setResponseListener(response);
		
		httpClient.setMethod("router_wake");
		httpClient.setEndpointURL(url);
		
		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();
		
		RouterWake routerWake = new RouterWake();
		routerWake.SetRequestData(isRemote, token, "router_wake");
		
		WorkerService.getInstance().pushTask(routerWake, response, httpClient);
		return true;
	}
	
	/*
	 * format router disk
	 */
	public boolean formatRouterDisk(final Handler handler) {
		// Queues format_router_disk using the key-carrying client form.
		Logger.log_info("formatRouterDisk enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null) {
			return false;
		}
		
		boolean isRemote = DataCache.getInstance().isRemote();
		String token     = DataCache.getInstance().getToken();
		// getUserInfo() is dereferenced directly to read the secret key, so user info must already
		// be cached when this command is issued.
		String key 		 = DataCache.getInstance().getUserInfo().getSecret_key();
		
		// The four-argument client receives URL, token, remote flag and key at construction, and
		// setEndpointURL below assigns the same URL again.
		FmsHttpClient httpClient = new FmsHttpClient(url, token, isRemote, key);
		FormatRouterDiskResponseListener response = new FormatRouterDiskResponseListener(handler);
		httpClient.setResponseListener(response);
		
		httpClient.setMethod("format_router_disk");
		httpClient.setEndpointURL(url);
		
		FormatRouterDisk formatRouterDisk = new FormatRouterDisk();
		formatRouterDisk.SetRequestData(isRemote, token, "format_router_disk");
		
		WorkerService.getInstance().pushTask(formatRouterDisk, response, httpClient);
		return true;
	}
	
	public boolean check_speed(final Handler handler, final String type) {
		// Starts a speed test of the given type. Unlike the queued commands, it sends immediately
		// after starting a timer on the listener.
		Logger.log_info("check_speed enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null) {
			return false;
		}
		
		boolean isRemote = DataCache.getInstance().isRemote();
		String token     = DataCache.getInstance().getToken();
		String key 		 = DataCache.getInstance().getUserInfo().getSecret_key();
		
		// Same four-argument client as formatRouterDisk. No setEndpointURL call follows, so the
		// endpoint comes only from this constructor.
		FmsHttpClient httpClient = new FmsHttpClient(url, token, isRemote, key);
		CheckSpeedResponseListener response = new CheckSpeedResponseListener(handler);
		httpClient.setResponseListener(response);
		
		httpClient.setMethod("check_speed");
		
		CheckSpeed checkSpeed = new CheckSpeed();
		// type is the first argument, ahead of the remote flag, token and method.
		checkSpeed.SetRequestData(type, isRemote, token, "check_speed");
		
		// The listener's timer starts with 15000 before the request is sent, so it is already
		// running when execute begins.
		response.startTimer(15000L);
		// The token is read from DataCache a second time and set on the client, in addition to the
		// copy the constructor received.
		httpClient.setToken(DataCache.getInstance().getToken());
		
		// execute is called on the client directly, so this request does not pass through
		// WorkerService.pushTask.
		httpClient.execute(checkSpeed);
		return true;
	}
	
	public boolean upgrade(final Handler handler, final String firmware_file) {
		// Triggers a firmware upgrade with the named file, sent directly with a timer in the same
		// way as check_speed.
		Logger.log_info("upgrade enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null) {
			return false;
		}
		
		boolean isRemote = DataCache.getInstance().isRemote();
		String token     = DataCache.getInstance().getToken();
		String key 		 = DataCache.getInstance().getUserInfo().getSecret_key();
		
		FmsHttpClient httpClient = new FmsHttpClient(url, token, isRemote, key);
		UpgradeResponseListener response = new UpgradeResponseListener(handler);
		httpClient.setResponseListener(response);
		
		httpClient.setMethod("upgrade");
		
		Upgrade upgrade = new Upgrade();
		// firmware_file goes into the request unchanged. Nothing here checks it for null or
		// emptiness.
		upgrade.SetRequestData(firmware_file, isRemote, token, "upgrade");
		
		// 40000 is the largest explicit timer value in this class, compared with 15000 for
		// check_speed and 35000 for appControl.
		response.startTimer(40000L);
		httpClient.setToken(DataCache.getInstance().getToken());
		
		httpClient.execute(upgrade);
		return true;
	}
	
	/*
	 * fw download
	 */
	public boolean fwDownload(final Handler handler) {
		// Asks the router to download firmware via fw_download. Unlike upgrade, this request is
		// queued and has no timer.
		Logger.log_info("fwDownload enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null) {
			return false;
		}
		
		boolean isRemote = DataCache.getInstance().isRemote();
		String token     = DataCache.getInstance().getToken();
		String key 		 = DataCache.getInstance().getUserInfo().getSecret_key();
		
		// The key-carrying constructor supplies the endpoint, so there is no separate
		// setEndpointURL call before queuing.
		FmsHttpClient httpClient = new FmsHttpClient(url, token, isRemote, key);
		FWDownloadResponseListener response = new FWDownloadResponseListener(handler);
		httpClient.setResponseListener(response);
		
		httpClient.setMethod("fw_download");
		
		FWDownload fwDownload = new FWDownload();
		fwDownload.SetRequestData(isRemote, token, "fw_download");
		
		WorkerService.getInstance().pushTask(fwDownload, response, httpClient);
		
		return true;
	}
	
	public boolean fwDownloadCancel(final Handler handler) {
		// Sends cancel_fw_download. Its method string puts cancel first, while the Java name puts
		// it last, so search for the string when tracing replies.
		Logger.log_info("fwDownloadCancel enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null) {
			return false;
		}
		
		boolean isRemote = DataCache.getInstance().isRemote();
		String token     = DataCache.getInstance().getToken();
		String key 		 = DataCache.getInstance().getUserInfo().getSecret_key();
		
		FmsHttpClient httpClient = new FmsHttpClient(url, token, isRemote, key);
		FWDownloadCancelResponseListener response = new FWDownloadCancelResponseListener(handler);
		httpClient.setResponseListener(response);
		
		httpClient.setMethod("cancel_fw_download");
		
		FWDownloadCancel fwDownloadCancel = new FWDownloadCancel();
		fwDownloadCancel.SetRequestData(isRemote, token, "cancel_fw_download");
		
		WorkerService.getInstance().pushTask(fwDownloadCancel, response, httpClient);
		
		return true;
	}
	
	public boolean fwDownloadProgress(final Handler handler, final String file_name) {
		// Queries fw_download_progress for one file, using the same key-carrying client and
		// queueing as fwDownload.
		Logger.log_info("fwDownloadProgress enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null) {
			return false;
		}
		
		boolean isRemote = DataCache.getInstance().isRemote();
		String token     = DataCache.getInstance().getToken();
		String key 		 = DataCache.getInstance().getUserInfo().getSecret_key();
		
		FmsHttpClient httpClient = new FmsHttpClient(url, token, isRemote, key);
		FWDownloadProgressResponseListener response = new FWDownloadProgressResponseListener(handler);
		httpClient.setResponseListener(response);
		
		httpClient.setMethod("fw_download_progress");
		
		FWDownloadProgress fwDownloadProgress = new FWDownloadProgress();
		// file_name is the only argument beyond the shared remote flag, token and method string.
		fwDownloadProgress.SetRequestData(file_name, isRemote, token, "fw_download_progress");
		
		WorkerService.getInstance().pushTask(fwDownloadProgress, response, httpClient);
		
		return true;
	}
	
	/*
	 * restore
	 */
	public boolean restore(final Handler handler) {
		// Queues restore with only the remote flag and token. It uses the plain client, not the
		// key-carrying one used for disk formatting.
		Logger.log_info("restore enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null) {
			return false;
		}
		
		FmsHttpClient httpClient = new FmsHttpClient();
		RestoreResponseListener response = new RestoreResponseListener(handler);
		httpClient.setResponseListener(response);
		
		httpClient.setMethod("restore");
		httpClient.setEndpointURL(url);
		
		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();
		
		Restore restore = new Restore();
		restore.SetRequestData(isRemote, token, "restore");
		
		WorkerService.getInstance().pushTask(restore, response, httpClient);
		return true;
	}
	
	/*
	 * get wifi info
	 */
	public boolean getWifiInfo(final Handler handler) {
		// Queues wifi_info. The Java name says get, but the method string has no get prefix.
		Logger.log_info("getWifiInfo enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null) {
			return false;
		}
		
		FmsHttpClient httpClient = new FmsHttpClient();
		GetWifiInfoResponseListener response = new GetWifiInfoResponseListener(handler);
		httpClient.setResponseListener(response);
		
		httpClient.setMethod("wifi_info");
		httpClient.setEndpointURL(url);
		
		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();
		
		GetWifiInfo getWifiInfo = new GetWifiInfo();
		getWifiInfo.SetRequestData(isRemote, token, "wifi_info");
		
		WorkerService.getInstance().pushTask(getWifiInfo, response, httpClient);
		return true;
	}
	
	/*
	 * get network info
	 */
	public boolean getNetworkInfo(final Handler handler) {
		// Queues network_info, built the same way as getWifiInfo.
		Logger.log_info("getNetworkInfo enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null) {
			return false;
		}
		
		FmsHttpClient httpClient = new FmsHttpClient();
		GetNetworkInfoResponseListener response = new GetNetworkInfoResponseListener(handler);
		httpClient.setResponseListener(response);
		
		httpClient.setMethod("network_info");
		httpClient.setEndpointURL(url);
		
		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();
		
		GetNetworkInfo getNetworkInfo = new GetNetworkInfo();
		getNetworkInfo.SetRequestData(isRemote, token, "network_info");
		
		WorkerService.getInstance().pushTask(getNetworkInfo, response, httpClient);
		return true;
	}
	
	/*
	 * set wifi
	 */
	public boolean setWifi(final Handler handler, final String name_24g, final String password_24g, final String enable_wifi_24,
			final String name_5g, final String password_5g, final String enable_wifi_5) {
		// Sends wifi_config with the settings for both bands in a single request.
		Logger.log_info("setWifi enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null) {
			return false;
		}
		
		FmsHttpClient httpClient = new FmsHttpClient();
		SetWifiResponseListener response = new SetWifiResponseListener(handler);
		
		// All six values are also copied onto the listener, so the reply side holds what was
		// requested for each band.
		response.setEnable_wifi_24(enable_wifi_24);
		response.setName24g(name_24g);
		response.setPassword24g(password_24g);
		response.setEnable_wifi_5(enable_wifi_5);
		response.setName5g(name_5g);
		response.setPassword5g(password_5g);
		
		httpClient.setResponseListener(response);
		
		httpClient.setMethod("wifi_config");
		httpClient.setEndpointURL(url);
		
		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();
		
		SetWifi setWifi = new SetWifi();
		// The request order is the _24g name, password and enable flag, then the same three for
		// _5g, then remote flag, token and method. Swapping a pair here would send values to the
		// wrong band.
		setWifi.SetRequestData(name_24g, password_24g, enable_wifi_24, name_5g, password_5g, enable_wifi_5, isRemote, token, "wifi_config");
		
		WorkerService.getInstance().pushTask(setWifi, response, httpClient);
		return true;
	}
	
	/*
	 * set Dial
	 */
	public boolean setDial(final Handler handler, final String username, final String password,
			final String mtu, final String dns1, final String dns2) {
		// Sends dial_config carrying username, password, mtu and two DNS servers, all as unchecked
		// strings.
		Logger.log_info("setDial enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null) {
			return false;
		}
		
		FmsHttpClient httpClient = new FmsHttpClient();
		SetDialResponseListener response = new SetDialResponseListener(handler);
		httpClient.setResponseListener(response);
		
		httpClient.setMethod("dial_config");
		httpClient.setEndpointURL(url);
		
		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();
		
		SetDial setDial = new SetDial();
		// The arguments keep the parameter order, followed by remote flag, token and method.
		setDial.SetRequestData(username, password, mtu, dns1, dns2, isRemote, token, "dial_config");
		
		WorkerService.getInstance().pushTask(setDial, response, httpClient);
		return true;
	}
	
	/*
	 * set dynamicIP
	 */
	public boolean setDynamicIP(final Handler handler, final String host_name,
			final String dns1, final String dns2) {
		// Sends dynamicip_config with a host name and two DNS servers, passed through unchanged.
		Logger.log_info("setDynamicIP enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null) {
			return false;
		}
		
		FmsHttpClient httpClient = new FmsHttpClient();
		SetDynamicIPResponseListener response = new SetDynamicIPResponseListener(handler);
		httpClient.setResponseListener(response);
		
		httpClient.setMethod("dynamicip_config");
		httpClient.setEndpointURL(url);
		
		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();
		
		SetDynamicIP setDynamicIP = new SetDynamicIP();
		setDynamicIP.SetRequestData(host_name, dns1, dns2, isRemote, token, "dynamicip_config");
		
		WorkerService.getInstance().pushTask(setDynamicIP, response, httpClient);
		return true;
	}
	
	/*
	 * set staticIP
	 */
	public boolean setStaticIP(final Handler handler, final String ip,
			final String net_mask, final String gateway, final String dns1, final String dns2) {
		// Sends staticip_config. ip, net_mask, gateway and both DNS strings go to the request in
		// parameter order without validation.
		Logger.log_info("setDial enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null) {
			return false;
		}
		
		FmsHttpClient httpClient = new FmsHttpClient();
		SetStaticIPResponseListener response = new SetStaticIPResponseListener(handler);
		httpClient.setResponseListener(response);
		
		httpClient.setMethod("staticip_config");
		httpClient.setEndpointURL(url);
		
		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();
		
		SetStaticIP setStaticIP = new SetStaticIP();
		setStaticIP.SetRequestData(ip, net_mask, gateway, dns1, dns2, isRemote, token, "staticip_config");
		
		WorkerService.getInstance().pushTask(setStaticIP, response, httpClient);
		return true;
	}
	
	/*
	 * get router app info
	 */
	public boolean getAppInfo(final Handler handler) {
		// Queues app_info, the list of apps on the router.
		Logger.log_info("getAppInfo enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null) {
			return false;
		}
		
		// The token is read before the client is built because it is also set on the client
		// through setToken. The plain queries above do not do this.
		String token = DataCache.getInstance().getToken();
		
		FmsHttpClient httpClient = new FmsHttpClient();
		AppInfoResponseListener response = new AppInfoResponseListener(handler);
		httpClient.setResponseListener(response);
		
		httpClient.setMethod("app_info");
		httpClient.setEndpointURL(url);
		httpClient.setToken(token);
		
		boolean isRemote = DataCache.getInstance().isRemote();
		
		AppInfo appInfo = new AppInfo();
		appInfo.SetRequestData(isRemote, token, "app_info");
		
		WorkerService.getInstance().pushTask(appInfo, response, httpClient);
		return true;
	}
	
	/*
	 * get router app info from cloud
	 */
	public boolean getAppInfoFromFcloud(final Handler handler) {
		// Fetches the cloud app list. Its endpoint comes from the configuration or the device, not
		// from getAPIHttpURL.
		Logger.log_info("getAppInfoFromFcloud enter!");
		
		// getUserInfo() is dereferenced for the key before any other check, so user info must be
		// cached even if the call later returns false.
		String key = DataCache.getInstance().getUserInfo().getSecret_key();
		boolean isRemote = DataCache.getInstance().isRemote();
		// Starts from the configured getSkyHomeHttp URL. When not remote, the device's sys entry
		// replaces it, and missing device info ends the call with false.
		String url = DataCache.getInstance().getConfig().getSkyHomeHttp();
		if (!isRemote) {
			if (DataCache.getInstance().getDeviceinfo() == null) {
				return false;
			}
			
			url = DataCache.getInstance().getDeviceinfo().getSysEntry();
		}

		
		// Checks whichever URL was chosen, so a null config URL in remote mode also returns false
		// here.
		if (url == null) {
			return false;
		}
		
		String token = DataCache.getInstance().getToken();
		// The three-argument client gets a constant false in the slot that getListUser fills with
		// its own remote choice, so this value is false in both modes.
		FmsHttpClient httpClient = new FmsHttpClient(url, false, key);
		AppInfoFromCloudResponseListener response = new AppInfoFromCloudResponseListener(handler);
		httpClient.setResponseListener(response);
		
		httpClient.setMethod("cloud_app_list");
		httpClient.setToken(token);
		httpClient.setEndpointURL(url);
		
		AppInfoFromFcloud appinfoFcloud = new AppInfoFromFcloud();
		// Version, language and model are read from DataCache.mRouterStatus, which is dereferenced
		// directly, so that field must be non-null before this call. The remote flag is passed
		// last.
		appinfoFcloud.SetRequestData(DataCache.getInstance().mRouterStatus.getOld_version(),
				                     DataCache.getInstance().mRouterStatus.getPlatform_language(),
				                     DataCache.getInstance().mRouterStatus.getModel(),
				                     isRemote);
		
		// Sent directly with execute and no timer, bypassing WorkerService.
		httpClient.execute(appinfoFcloud);
		return true;
	}
	
	/*
	 * app control
	 */
	public boolean appControl(final Handler handler, final String app_id, final String limit_upload,
			final String limit_download, final String control) {
		// Sets per-app limits and control state via app_control. The request is sent directly with
		// a timer.
		Logger.log_info("appControl enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null) {
			return false;
		}
		
		boolean isRemote = DataCache.getInstance().isRemote();
		String token     = DataCache.getInstance().getToken();
		String key 		 = DataCache.getInstance().getUserInfo().getSecret_key();
		
		FmsHttpClient httpClient = new FmsHttpClient(url, token, isRemote, key);
		AppControlResponseListener response = new AppControlResponseListener(handler);
		// The control value, app id and both limits are copied onto the listener before it is
		// attached to the client.
		response.setControl(control);
		response.setApp_id(app_id);
		response.setLimit_download(limit_download);
		response.setLimit_upload(limit_upload);
		httpClient.setResponseListener(response);
		
		httpClient.setMethod("app_control");
		// The URL is set again here even though the four-argument constructor already received it.
		httpClient.setEndpointURL(url);
		
		AppControl appControl = new AppControl();
		// The request order is app_id, limit_upload, limit_download, control. This differs from
		// the order the listener setters are called above.
		appControl.SetRequestData(app_id, limit_upload, limit_download, control, isRemote, token, "app_control");
		
		// The timer starts with 35000 just before execute. As with check_speed and upgrade, there
		// is no pushTask here.
		response.startTimer(35000L);
		httpClient.execute(appControl);
		return true;
	}
	
	/*
	 * app download
	 */
	public boolean appDownload(final Handler handler, final String name,
			final String app_url, final String md5) {
		// Asks the router to download an app package from app_url, with md5 passed along.
		Logger.log_info("appDownload enter!");
		
		// name is checked before the URL, so a null name returns false even when a URL is cached.
		// app_url and md5 are not checked at all.
		if (name == null) {
			return false;
		}
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null) {
			return false;
		}
		
		boolean isRemote = DataCache.getInstance().isRemote();
		String token     = DataCache.getInstance().getToken();
		
		FmsHttpClient httpClient = new FmsHttpClient();
		AppDownloadResponseListener response = new AppDownloadResponseListener(handler);
		httpClient.setResponseListener(response);
		
		// The token is set on the plain client explicitly, as in getAppInfo and the other app
		// commands.
		httpClient.setToken(token);
		httpClient.setMethod("app_download");
		httpClient.setEndpointURL(url);
		
		AppDownload appDownload = new AppDownload();
		appDownload.SetRequestData(name, app_url, md5, isRemote, token, "app_download");
		
		WorkerService.getInstance().pushTask(appDownload, response, httpClient);
		return true;
	}
	
	/*
	 * app setup
	 */
	public boolean appSetup(final Handler handler, final String app_id) {
		// Queues app_setup for one app id.
		Logger.log_info("appSetup enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null) {
			return false;
		}
		
		boolean isRemote = DataCache.getInstance().isRemote();
		String token     = DataCache.getInstance().getToken();
		
		FmsHttpClient httpClient = new FmsHttpClient();
		AppSetupResponseListener response = new AppSetupResponseListener(handler);
		httpClient.setResponseListener(response);
		
		httpClient.setToken(token);
		httpClient.setMethod("app_setup");
		httpClient.setEndpointURL(url);
		
		AppSetup setupApp = new AppSetup();
		setupApp.SetRequestData(app_id, isRemote, token, "app_setup");
		
		WorkerService.getInstance().pushTask(setupApp, response, httpClient);
		return true;
	}
	
	/*
	 * query app setup progress
	 */
	public boolean queryAppSetupProgress(final Handler handler, final String app_id,
			final String package_name) {
		// Polls app_setup_progress for an app id and package name.
		Logger.log_info("getListUser enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null) {
			return false;
		}
		
		boolean isRemote = DataCache.getInstance().isRemote();
		String token     = DataCache.getInstance().getToken();
		
		FmsHttpClient httpClient = new FmsHttpClient();
		AppSetupProgressResponseListener response = new AppSetupProgressResponseListener(handler);
		httpClient.setResponseListener(response);
		
		httpClient.setToken(token);
		httpClient.setMethod("app_setup_progress");
		httpClient.setEndpointURL(url);
		
		AppSetupProgress appSetupProgress = new AppSetupProgress();
		// isRemote comes first here, ahead of app_id and package_name, while the token and method
		// still come last. Keep this order when editing.
		appSetupProgress.SetRequestData(isRemote, app_id, package_name, token, "app_setup_progress");
		
		WorkerService.getInstance().pushTask(appSetupProgress, response, httpClient);
		return true;
	}
	
	/*
	 * cancel app download
	 */
	public boolean cancelAppSetup(final Handler handler, final String app_id,
			final String package_name) {
		// Sends cancel_app_download with the same argument layout as queryAppSetupProgress.
		Logger.log_info("getListUser enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null) {
			return false;
		}
		
		boolean isRemote = DataCache.getInstance().isRemote();
		String token     = DataCache.getInstance().getToken();
		
		FmsHttpClient httpClient = new FmsHttpClient();
		CancelAppSetupResponseListener response = new CancelAppSetupResponseListener(handler);
		httpClient.setResponseListener(response);
		
		httpClient.setToken(token);
		httpClient.setMethod("cancel_app_download");
		httpClient.setEndpointURL(url);
		
		CancelAppSetup cancelAppSetup = new CancelAppSetup();
		// The argument order is isRemote, app_id, package_name, token, method, matching
		// AppSetupProgress.
		cancelAppSetup.SetRequestData(isRemote, app_id, package_name, token, "cancel_app_download");
		
		WorkerService.getInstance().pushTask(cancelAppSetup, response, httpClient);
		return true;
	}
	
	/*
	 * get router terminal info
	 */
	public boolean getTerminalInfo(final Handler handler) {
		// Queues terminal_status to list devices connected to the router.
		Logger.log_info("getTerminalInfo enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null) {
			return false;
		}
		
		FmsHttpClient httpClient = new FmsHttpClient();
		TerminalStatusResponseListener response = new TerminalStatusResponseListener(handler);
		httpClient.setResponseListener(response);
		
		httpClient.setMethod("terminal_status");
		httpClient.setEndpointURL(url);
		
		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();
		
		TerminalStatus terminaInfo = new TerminalStatus();
		terminaInfo.SetRequestData(isRemote, token, "terminal_status");
		
		WorkerService.getInstance().pushTask(terminaInfo, response, httpClient);
		return true;
	}
	
	/*
	 * router terminal control
	 */
	public boolean terminalControl(final Handler handler, final String name, final String mac,
			final String limit_upload, final String limit_download, final String can_internet, final String can_store_private,
			final String can_store_public) {
		// Sends privilege to set one terminal's access rights and speed limits, identified by mac.
		Logger.log_info("terminalControl enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null) {
			return false;
		}
		
		FmsHttpClient httpClient = new FmsHttpClient();
		TerminalControlResponseListener response = new TerminalControlResponseListener(handler);
		// All seven values are copied onto the listener as well as into the request.
		response.setMac(mac);
		response.setName(name);
		response.setCan_internet(can_internet);
		response.setCan_store_private(can_store_private);
		response.setCan_store_public(can_store_public);
		response.setLimit_upload(limit_upload);
		response.setLimit_download(limit_download);
		httpClient.setResponseListener(response);
		
		httpClient.setMethod("privilege");
		httpClient.setEndpointURL(url);
		
		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();
		
		TerminalControl terminaControl = new TerminalControl();
		// The request takes can_internet, can_store_private, can_store_public, limit_download,
		// limit_upload, mac, name. This runs roughly opposite to the parameter list, so match the
		// arguments by name when changing either side.
		terminaControl.SetRequestData(can_internet, can_store_private, can_store_public, limit_download, limit_upload, mac, name, isRemote, token, "privilege");
		
		WorkerService.getInstance().pushTask(terminaControl, response, httpClient);
		return true;
	}
	
	/*
	 * set terminal black list
	 */
	public boolean setBlackList(final Handler handler, final String mac,
			final String action) {
		// Sends set_blacklist with a mac and an action string, both passed through unchanged.
		Logger.log_info("setBlackList enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null) {
			return false;
		}
		
		FmsHttpClient httpClient = new FmsHttpClient();
		TerminalSetBlackListResponseListener response = new TerminalSetBlackListResponseListener(handler);
		httpClient.setResponseListener(response);
		
		httpClient.setMethod("set_blacklist");
		httpClient.setEndpointURL(url);
		
		boolean isRemote = DataCache.getInstance().isRemote();
		String token     = DataCache.getInstance().getToken();
		
		TerminalSetBlackList terminaControl = new TerminalSetBlackList();
		terminaControl.SetRequestData(mac, action, isRemote, token, "set_blacklist");
		
		WorkerService.getInstance().pushTask(terminaControl, response, httpClient);
		return true;
	}
	
	/*
	 * get terminal black list
	 */
	public boolean getTerminalBlackList(final Handler handler) {
		// Queues get_blacklist to read the current block list.
		Logger.log_info("getTerminalBlackList enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null) {
			return false;
		}
		
		FmsHttpClient httpClient = new FmsHttpClient();
		TerminalBlackListResponseListener response = new TerminalBlackListResponseListener(handler);
		httpClient.setResponseListener(response);
		
		httpClient.setMethod("get_blacklist");
		httpClient.setEndpointURL(url);
		
		boolean isRemote = DataCache.getInstance().isRemote();
		String token     = DataCache.getInstance().getToken();
		
		// The body uses the TerminalStatus request type, and only the method string set_blacklist
		// vs get_blacklist distinguishes it from getTerminalInfo.
		TerminalStatus blackList = new TerminalStatus();
		blackList.SetRequestData(isRemote, token, "get_blacklist");
		
		WorkerService.getInstance().pushTask(blackList, response, httpClient);
		return true;
	}
	
	/*
	 * router init config
	 */
	public boolean routerInitConfig(final Handler handler, final String account_mode, final String admin_username, final String admin_password,
			final String ssid_24g, final String wifi_password_24g, final String ssid_5g, final String wifi_password_5g, final String net_type,
			final String lan_host_name, final String lan_ip, final String lan_net_mask, final String country, final String city) {
		// Sends the first-time setup values. This is the one command whose target depends on login
		// state.
		Logger.log_info("routerInitConfig enter!");
		
		// Before login, the target is the sys entry from cached device info, and missing device
		// info returns false. After login it is the normal API URL.
		String url = null;
		boolean isLogin = DataCache.getInstance().isLogin();
		if (!isLogin) {
			if (DataCache.getInstance().getDeviceinfo() == null) {
				return false;
			}
			
			url = DataCache.getInstance().getDeviceinfo().getSysEntry();
		} else {
			url = DataCache.getInstance().getAPIHttpURL();
		}
		
		// This covers a null sys entry before login and a null API URL after it.
		if (url == null) {
			return false;
		}
		
		FmsHttpClient httpClient = new FmsHttpClient();
		RouterInitConfigListener response = new RouterInitConfigListener(handler);
		httpClient.setResponseListener(response);
		
		httpClient.setMethod("router_init_config");
		httpClient.setEndpointURL(url);
		
		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();
		
		RouterInitConfig routerInitConfig = new RouterInitConfig();
		// The thirteen setup strings go in parameter order, followed by the remote flag, token and
		// method.
		routerInitConfig.SetRequestData(account_mode, admin_username, admin_password, ssid_24g, wifi_password_24g, ssid_5g, wifi_password_5g,
				                        net_type, lan_host_name, lan_ip, lan_net_mask, country, city, isRemote, token, "router_init_config");
		
		WorkerService.getInstance().pushTask(routerInitConfig, response, httpClient);
		return true;
	}

	/*
	 * get all user
	 */
	public boolean getListUser(final Handler handler) {
		// Fetches the account list (listuser), choosing the target by whether the user is an admin
		// rather than by the remote flag.
		Logger.log_info("getListUser enter!");
		
		// getUserInfo() is dereferenced here and again for the key below, so user info must be
		// cached.
		boolean isAdmin = DataCache.getInstance().getUserInfo().isAdmin();
		String token = DataCache.getInstance().getToken();
		// Defaults to the configured getSkyHomeHttps URL with isRemote true. getAppInfoFromFcloud
		// uses getSkyHomeHttp instead.
		String url   = DataCache.getInstance().getConfig().getSkyHomeHttps();
		boolean isRemote = true;
		
		// An admin is sent to the device's sys entry with isRemote false, and an admin without
		// cached device info returns false. A non-admin keeps the HTTPS config URL with isRemote
		// true.
		if (isAdmin) {
			if (DataCache.getInstance().getDeviceinfo() == null) {
				return false;
			}
			url = DataCache.getInstance().getDeviceinfo().getSysEntry();
			isRemote = false;		
		}
		
		if (url == null) {
			return false;
		}
		
		String key = DataCache.getInstance().getUserInfo().getSecret_key();
		
		// The computed isRemote goes to the client, while the request below receives isAdmin in
		// its place.
		FmsHttpClient httpClient = new FmsHttpClient(url, isRemote, key);
		SkyAccountResponseListener response = new SkyAccountResponseListener(handler);
		httpClient.setResponseListener(response);
		
		httpClient.setMethod("listuser");
		httpClient.setToken(token);
		
		SkyAccount skyAccount = new SkyAccount();
		skyAccount.SetRequestData(isAdmin, token, "listuser");
		
		// startTimer is called without an argument, unlike the timed commands above that pass an
		// explicit value.
		response.startTimer();
		// Sent directly with execute. The endpoint comes only from the constructor.
		httpClient.execute(skyAccount);
		return true;
	}

	/*
	 * health mode apis
	 */
	public boolean getHealthMode(final Handler handler) {
		// Queues get_health_mode, with health mode settings read from the router.
		Logger.log_info("gethealthmode enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null) {
			return false;	
		}
		
		FmsHttpClient httpClient = new FmsHttpClient();
		GetHealthModeResponseListener response = new GetHealthModeResponseListener(handler);
		httpClient.setResponseListener(response);
		
		httpClient.setMethod("get_health_mode");
		httpClient.setEndpointURL(url);
		
		boolean isRemote = DataCache.getInstance().isRemote();
		String token     = DataCache.getInstance().getToken();
		
		GetHealthMode getHealthMode = new GetHealthMode();
		getHealthMode.SetRequestData(isRemote, token, "get_health_mode");
		
		WorkerService.getInstance().pushTask(getHealthMode, response, httpClient);
		return true;
	}
	
	/*
	 * set health mode
	 */
	public boolean setHealthMode(final Handler handler, final String enable, final String start_time,
			final String end_time) {
		// Sends health_mode_set. The method string puts set last, unlike the Java name.
		Logger.log_info("setHealthMode enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null) {
			return false;	
		}
		
		FmsHttpClient httpClient = new FmsHttpClient();
		SetHealthModeResponseListener response = new SetHealthModeResponseListener(handler);
		httpClient.setResponseListener(response);
		
		httpClient.setMethod("health_mode_set");
		httpClient.setEndpointURL(url);
		
		boolean isRemote = DataCache.getInstance().isRemote();
		String token     = DataCache.getInstance().getToken();
		
		SetHealthMode setHealthMode = new SetHealthMode();
		// enable, start_time and end_time are passed as strings, unchecked, ahead of the shared
		// trailing values.
		setHealthMode.SetRequestData(enable, start_time, end_time, isRemote, token, "health_mode_set");
		
		WorkerService.getInstance().pushTask(setHealthMode, response, httpClient);
		return true;
	}

	/*
	 * sleep plan
	 */
	public boolean addSleepItem(final Handler handler, final HealthSleepItem addItem) {
		// Adds one sleep-plan entry. The whole HealthSleepItem object goes into the request.
		Logger.log_info("addSleepItem enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null) {
			return false;	
		}
		
		FmsHttpClient httpClient = new FmsHttpClient();
		AddSleepItemResponseListener response = new AddSleepItemResponseListener(handler);
		httpClient.setResponseListener(response);
		
		httpClient.setMethod("add_sleep_item");
		httpClient.setEndpointURL(url);
		
		boolean isRemote = DataCache.getInstance().isRemote();
		String token     = DataCache.getInstance().getToken();
		
		AddSleepItem addSleepItem = new AddSleepItem();
		// addItem is not checked for null here. Whatever the caller passes reaches AddSleepItem.
		addSleepItem.SetRequestData(addItem, isRemote, token, "add_sleep_item");
		
		WorkerService.getInstance().pushTask(addSleepItem, response, httpClient);
		return true;
	}
	
	public boolean modifySleepItem(final Handler handler, final HealthSleepItem modifyItem) {
		// Sends modify_sleep_item with a full HealthSleepItem, in the same form as addSleepItem.
		Logger.log_info("modifySleepItem enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null) {
			return false;	
		}
		
		FmsHttpClient httpClient = new FmsHttpClient();
		ModifySleepItemResponseListener response = new ModifySleepItemResponseListener(handler);
		httpClient.setResponseListener(response);
		
		httpClient.setMethod("modify_sleep_item");
		httpClient.setEndpointURL(url);
		
		boolean isRemote = DataCache.getInstance().isRemote();
		String token     = DataCache.getInstance().getToken();
		
		ModifySleepItem modifySleepItem = new ModifySleepItem();
		modifySleepItem.SetRequestData(modifyItem, isRemote, token, "modify_sleep_item");
		
		WorkerService.getInstance().pushTask(modifySleepItem, response, httpClient);
		return true;
	}
	
	public boolean deleteSleepItem(final Handler handler, final String item_id) {
		// Deletion needs only the entry's item_id string, not a HealthSleepItem.
		Logger.log_info("deleteSleepItem enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null) {
			return false;	
		}
		
		FmsHttpClient httpClient = new FmsHttpClient();
		DeleteSleepItemResponseListener response = new DeleteSleepItemResponseListener(handler);
		httpClient.setResponseListener(response);
		
		httpClient.setMethod("delete_sleep_item");
		httpClient.setEndpointURL(url);
		
		boolean isRemote = DataCache.getInstance().isRemote();
		String token     = DataCache.getInstance().getToken();
		
		DeleteSleepItem deleteSleepItem = new DeleteSleepItem();
		deleteSleepItem.SetRequestData(item_id, isRemote, token, "delete_sleep_item");
		
		WorkerService.getInstance().pushTask(deleteSleepItem, response, httpClient);
		return true;
	}

	/*
	 * led control
	 */
	public boolean ledControl(final Handler handler, final String command) {
		// Sends led_control with a command string.
		Logger.log_info("ledControl enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null) {
			return false;	
		}
		
		FmsHttpClient httpClient = new FmsHttpClient();
		LedControlResponseListener response = new LedControlResponseListener(handler);
		// The command is given to the listener through setmLed_control as well as to the request.
		response.setmLed_control(command);
		httpClient.setResponseListener(response);
		
		boolean isRemote = DataCache.getInstance().isRemote();
		String token     = DataCache.getInstance().getToken();
		
		httpClient.setMethod("led_control");
		httpClient.setEndpointURL(url);
		
		LedControl ledControl = new LedControl();
		ledControl.SetRequestData(command, isRemote, token, "led_control");
		
		WorkerService.getInstance().pushTask(ledControl, response, httpClient);
		return true;
	}
	
	/*
	 * get led status
	 */
	public boolean getLedStatus(final Handler handler) {
		// Queues get_led_status, the read counterpart of ledControl.
		Logger.log_info("getLedStatus enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null) {
			return false;	
		}
		
		FmsHttpClient httpClient = new FmsHttpClient();
		GetLedStatusResponseListener response = new GetLedStatusResponseListener(handler);
		httpClient.setResponseListener(response);
		
		boolean isRemote = DataCache.getInstance().isRemote();
		String token     = DataCache.getInstance().getToken();
		
		httpClient.setMethod("get_led_status");
		httpClient.setEndpointURL(url);
		
		GetLedStatus getLedStatus = new GetLedStatus();
		getLedStatus.SetRequestData(isRemote, token, "get_led_status");
		
		WorkerService.getInstance().pushTask(getLedStatus, response, httpClient);
		return true;
	}
	
	/*
	 * get guest WiFi info
	 */
	public boolean getGuestWiFiInfo(final Handler handler) {
		// Queues get_guest_wifi to read the guest network settings.
		Logger.log_info("getGuestWiFiInfo enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null) {
			return false;	
		}
		
		FmsHttpClient httpClient = new FmsHttpClient();
		GetGuestWiFiResponseListener response = new GetGuestWiFiResponseListener(handler);
		httpClient.setResponseListener(response);
		
		boolean isRemote = DataCache.getInstance().isRemote();
		String token     = DataCache.getInstance().getToken();
		
		httpClient.setMethod("get_guest_wifi");
		httpClient.setEndpointURL(url);
		
		GetGuestWiFi getGuestWiFi = new GetGuestWiFi();
		getGuestWiFi.SetRequestData(isRemote, token, "get_guest_wifi");
		
		WorkerService.getInstance().pushTask(getGuestWiFi, response, httpClient);
		return true;
	}
	
	public boolean setGuestWiFi(final Handler handler, final String ssid, final String password,
			final String enable, final String max_client) {
		// Sends set_guest_wifi carrying ssid, password, enable and max_client as strings.
		Logger.log_info("setGuestWiFi enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null) {
			return false;	
		}
		
		FmsHttpClient httpClient = new FmsHttpClient();
		SetGuestWiFiResponseListener response = new SetGuestWiFiResponseListener(handler);
		httpClient.setResponseListener(response);
		
		boolean isRemote = DataCache.getInstance().isRemote();
		String token     = DataCache.getInstance().getToken();
		
		httpClient.setMethod("set_guest_wifi");
		httpClient.setEndpointURL(url);
		
		SetGuestWiFi setGuestWiFi = new SetGuestWiFi();
		// The argument order follows the parameters, so max_client comes fourth, before remote
		// flag, token and method.
		setGuestWiFi.SetRequestData(ssid, password, enable, max_client, isRemote, token, "set_guest_wifi");
		
		WorkerService.getInstance().pushTask(setGuestWiFi, response, httpClient);
		return true;
	}

	/*
	 * get net type detect info
	 */
	public boolean getNetTypeDetect(final Handler handler) {
		// Queues nettype_detect. In local mode it builds its own URL instead of using the cached
		// API URL.
		Logger.log_info("getNetTypeDetect enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (!DataCache.getInstance().isRemote()) {
			url = "http://" + DataCache.getInstance().getRouterIP() + ":" + String.valueOf(Constants.ROUTER_PORT);
		}
		
		// On the local path the concatenated string is never null, so only a remote call with no
		// API URL returns false here.
		if (url == null) {
			return false;	
		}
		
		FmsHttpClient httpClient = new FmsHttpClient();
		GetNetTypeDetectResponseListener response = new GetNetTypeDetectResponseListener(handler);
		httpClient.setResponseListener(response);
		
		// isRemote is read a second time, after the URL was already chosen from the first read.
		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();
		
		httpClient.setMethod("nettype_detect");
		httpClient.setEndpointURL(url);
		
		GetNetTypeDetect netTypeDetect = new GetNetTypeDetect();
		netTypeDetect.SetRequestData(isRemote, token, "nettype_detect");		
		
		WorkerService.getInstance().pushTask(netTypeDetect, response, httpClient);
		return true;
	}
}
