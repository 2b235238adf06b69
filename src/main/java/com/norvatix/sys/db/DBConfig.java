package com.norvatix.sys.db;

import org.xutils.DbManager;

/**
 * Download states stored in records. -1 means not downloaded in FileDownHelper, so it must not be
 * reused here.
 */
public class DBConfig {
	/** 数据库名称 */
	public static final String DB_NAME = "sys";
	/** 继续下载 */
	public static final int STATE_WAITING = 1;
	/** 准备 ，还没开始 */
	public static final int STATE_PREPARE = 2;
	/** 暂停状态 */
	public static final int STATE_PAUSE = 3;
	/** 取消状态 */
	public static final int STATE_CANCEL = 4;
	/** 完成状态 */
	public static final int STATE_DONE = 5;
	/** url失效 */
	public static final int STATE_URL_FAIL = 6;
	/** 正在下载 */
	public static final int STATE_ING = 0;
	/*** SD卡状态 **/
	public static final int STATE_SD_FAIL = 8;

	private static volatile DbManager.DaoConfig daoConfig;

	/**
	 * Every caller gets the same config object, named by DB_NAME.
	 */
	public static DbManager.DaoConfig getDaoConfig() {
		if (daoConfig == null) {
			synchronized (DBConfig.class) {
				if (daoConfig == null) {
					daoConfig = new DbManager.DaoConfig().setDbName(DB_NAME);
				}
			}
		}
		return daoConfig;
	}
}
