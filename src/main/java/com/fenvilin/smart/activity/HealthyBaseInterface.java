package com.fenvilin.smart.activity;

/**
 * 数据加载接口
 *
 */
public interface HealthyBaseInterface {
	/**
	 * 
	 * 加载视图并开始请求数据
	 * 
	 */
	void LoadMsg();

	/**
	 * 
	 * 加载视图并开始请求数据
	 * 
	 */
	void LoadMsg(int loadTxt);

	/**
	 * 加载视图
	 * 
	 * @param res
	 */
	void startLoad(int res);

	/**
	 * 开始加载
	 * 
	 * @param res
	 */
	void startSet(int res);
	
	/**
	 * 默认加载界面
	 */
	void startDefaultLoad();

	/**
	 * 取消加载
	 */
	void endLoad();

	/**
	 * 设置加载文本
	 * 
	 * @param res
	 */
	void setLoadTxt(int res);
	
}
