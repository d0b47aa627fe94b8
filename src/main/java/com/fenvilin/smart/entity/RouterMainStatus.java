/*
 * Mutable snapshot of a router's status: identity, Wi-Fi password safety, connectivity, firmware
 * versions, storage, traffic speeds, online device count and capability flags. The defaults make a
 * fresh instance read as online and configured, with 5G, a disk and a WAN link, zero speeds in
 * KB/s and version "0". Apart from getRun_time, each accessor just reads or writes one field. No
 * method ties related fields together, such as wan_link with is_network_status_ok, or store_status
 * with has_disk, so callers must keep them consistent.
 */
package com.fenvilin.smart.entity;

public class RouterMainStatus {
    /**
     * Unlike most fields, model and mac have no default and stay null until set.
     */
    private String model;
    private String mac;
    private boolean isRoutersleep = false;// 路由器睡眠状态
    private boolean is_24g_wifi_pwd_ok = true;// 判断2.4G的wifi密码是否安全 true为安全 false为密码不安全
    private boolean is_5g_wifi_pwd_ok = true;// 判断5G的wifi密码是否安全 true为安全 false为密码不安全
    private boolean is_network_status_ok = true;// 判断路由是否上外网 true为能上网 false为不能上网
    /**
     * Both versions are strings starting at "0", so comparing old_version with new_version needs
     * parsing outside this class.
     */
    private String old_version = "0";// 当前版本
    private String new_version = "0";// 最新版本
    private String store_status = "1";// １代表有存储，　０代表没存储
    private String usb_id;

	/**
	 * Each speed and its unit are separate strings; setting a speed leaves its unit unchanged, so
	 * when the unit changes the caller must update both.
	 */
	private String upload_speed = "0";// 上传速度
    private String upload_speed_unit = "KB/s";
    private String download_speed = "0";// 下载速度
    private String download_speed_unit = "KB/s";
    private String connect_terminal = "0";// 在线智能设备总数
    /**
     * Has no default, so it stays null until set, unlike the boolean connectivity flags.
     */
    private String wan_link;// 路由器是否连接上外网(1,0)
    private String name = "";// 路由器名称
    private boolean is_router_unreachable = false;// 判断路由是否在线 false为路由器在线 true为不在线
    private boolean has_config = true; // 路由器是否被配置过
	/**
	 * The default "" matches none of the codes listed beside it.
	 */
	private String errorCode ="";  //0 请求路由器错误， 1 路由在线，2 路由处于掉线状态uap
    /**
     * May stay null; getRun_time covers that case when reading.
     */
    private RunningTime run_time;     // 路由器自动恢复后运行时间
	
    /**
     * Defaults to false, so a new instance reads as Wi-Fi open.
     */
    private boolean isWiFiClosed = false;
    private String platform_version;
    private String platform_language;
    
    //判断是否更改绑定路由器
    private boolean change_relate_router =false; 
    
    // 相册备份路径改变
    private boolean album_backup_path_change=false;
    
    /**
     * These three capability flags default to true, so an instance whose flags were never set
     * reports all three features present.
     */
    private boolean has_5g = true; // 是否支持5G频段
    
    private boolean has_disk = true; // 是否有硬盘
    
    private boolean has_wan = true; // 是否有外网连接
    
	public boolean isRoutersleep() {
		return isRoutersleep;
	}

	public void setRoutersleep(boolean isRoutersleep) {
		this.isRoutersleep = isRoutersleep;
	}

	public boolean isIs_24g_wifi_pwd_ok() {
		return is_24g_wifi_pwd_ok;
	}

	public void setIs_24g_wifi_pwd_ok(boolean is_24g_wifi_pwd_ok) {
		this.is_24g_wifi_pwd_ok = is_24g_wifi_pwd_ok;
	}

	public boolean isIs_5g_wifi_pwd_ok() {
		return is_5g_wifi_pwd_ok;
	}

	public void setIs_5g_wifi_pwd_ok(boolean is_5g_wifi_pwd_ok) {
		this.is_5g_wifi_pwd_ok = is_5g_wifi_pwd_ok;
	}

	public boolean isIs_network_status_ok() {
		return is_network_status_ok;
	}

	public void setIs_network_status_ok(boolean is_network_status_ok) {
		this.is_network_status_ok = is_network_status_ok;
	}

	public String getOld_version() {
		return old_version;
	}

	public void setOld_version(String old_version) {
		this.old_version = old_version;
	}

	public String getNew_version() {
		return new_version;
	}

	public void setNew_version(String new_version) {
		this.new_version = new_version;
	}

	public String getUpload_speed() {
		return upload_speed;
	}

	public void setUpload_speed(String upload_speed) {
		this.upload_speed = upload_speed;
	}

	public String getDownload_speed() {
		return download_speed;
	}

	public void setDownload_speed(String download_speed) {
		this.download_speed = download_speed;
	}

	public String getConnect_terminal() {
		return connect_terminal;
	}

	public void setConnect_terminal(String connect_terminal) {
		this.connect_terminal = connect_terminal;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isIs_router_unreachable() {
		return is_router_unreachable;
	}

	public void setIs_router_unreachable(boolean is_router_unreachable) {
		this.is_router_unreachable = is_router_unreachable;
	}

	public String getUpload_speed_unit() {
		return upload_speed_unit;
	}

	public void setUpload_speed_unit(String upload_speed_unit) {
		this.upload_speed_unit = upload_speed_unit;
	}

	public String getDownload_speed_unit() {
		return download_speed_unit;
	}

	public void setDownload_speed_unit(String download_speed_unit) {
		this.download_speed_unit = download_speed_unit;
	}

	/**
	 * Never returns null. When run_time is unset, each call returns a new RunningTime without
	 * storing it, so changes to that object are lost and two calls give different objects.
	 */
	public RunningTime getRun_time() {
		if(run_time == null){
			return new RunningTime();
		}else{
			return run_time;
		}
	}

	public void setRun_time(RunningTime run_time) {
		this.run_time = run_time;
	}

	public String getStore_status() {
		return store_status;
	}

	public void setStore_status(String store_status) {
		this.store_status = store_status;
	}


	public boolean isHas_config() {
		return has_config;
	}

	public void setHas_config(boolean has_config) {
		this.has_config = has_config;
	}


    public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public boolean isWiFiClosed() {
		return isWiFiClosed;
	}

	public void setWiFiClosed(boolean isWiFiClosed) {
		this.isWiFiClosed = isWiFiClosed;
	}

	public String getUsb_id() {
		return usb_id;
	}

	public void setUsb_id(String usb_id) {
		this.usb_id = usb_id;
	}

	public boolean isAlbum_backup_path_change() {
		return album_backup_path_change;
	}

	public void setAlbum_backup_path_change(boolean album_backup_path_change) {
		this.album_backup_path_change = album_backup_path_change;
	}
	public String getPlatform_version() {
	    return platform_version;
	}

	public void setPlatform_version(String platform_version) {
	    this.platform_version = platform_version;
	}

	public String getPlatform_language() {
	    return platform_language;
	}

	public void setPlatform_language(String platform_language) {
	    this.platform_language = platform_language;
	}

	public boolean isChange_relate_router() {
		return change_relate_router;
	}

	public void setChange_relate_router(boolean change_relate_router) {
		this.change_relate_router = change_relate_router;
	}

	public String getMac() {
	    return mac;
	}

	public void setMac(String mac) {
	    this.mac = mac;
	}

	public boolean isHas_5g() {
	    return has_5g;
	}

	public void setHas_5g(boolean has_5g) {
	    this.has_5g = has_5g;
	}

	public boolean isHas_disk() {
		return has_disk;
	}

	public void setHas_disk(boolean has_disk) {
		this.has_disk = has_disk;
	}

	public boolean isHas_wan() {
		return has_wan;
	}

	public void setHas_wan(boolean has_wan) {
		this.has_wan = has_wan;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getWan_link() {
		return wan_link;
	}

	public void setWan_link(String wan_link) {
		this.wan_link = wan_link;
	}
	
}
