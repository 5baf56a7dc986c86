/*
 * Reporter hooks that route app events to the ad reporting path: after permissions it sends the
 * activation record and START_APP when GDTEventManager.canLog() passes, and always requests the
 * OAID for BelvaZoCore.reportMDev. Registration and successful purchases are handed to
 * SQAdEventManager, which asks the server before logging to GDTAction.
 */
package com.belvazo.msdk.api.sdk;

import android.content.Context;

import com.oaid.IdsBean;
import com.oaid.IdsHelper;
import com.belvazo.msdk.BelvaZoCore;
import com.belvazo.msdk.api.PurchaseReportBean;
import com.belvazo.msdk.api.RegisterReportBean;
import com.belvazo.msdk.api.SQReportInterface;

/**
 * 广点通上报管理类
 */
public class GDTReporter implements SQReportInterface {

	/**
	 * Set by init and used by eventRegister and eventPurchase; SQAdEventManager keeps whichever
	 * context it was first created with.
	 */
	private Context mContext;

	@Override
	public void init(Context context) {
		mContext = context;
	}

	@Override
	public void afterPermission(Context context) {
		if (GDTEventManager.getInstance(context).canLog()) {
			GDTEventManager.sendLog("上报激活日志到37平台和广点通");
			// 上报激活数据到服务器
			SQAdEventManager.getInstance(context).uploadActiveLog();

			// 上报激活事件到广点通
			GDTEventManager.getInstance(context).logAction("START_APP");
		} else {
			GDTEventManager.sendLog("没有广点通参数，不上报激活事件");
		}
		// 获取oaid，上传到服务器
		new IdsHelper().getId(context.getApplicationContext(), new IdsHelper.CallBack() {
			@Override
			public void OnOAIDAvalid(IdsBean idsBean) {
				// 上传到服务器
				BelvaZoCore.getInstance().reportMDev(idsBean.toString());
			}
		});
	}

	@Override
	public void eventRegister(RegisterReportBean registerReportBean) {
		SQAdEventManager.getInstance(mContext).checkUploadRegisterToGdt();
	}

	@Override
	public void eventPurchase(PurchaseReportBean purchaseReportBean) {
		if (purchaseReportBean.isSuccess()) {
			// 上传支付数据广点通
			SQAdEventManager.getInstance(mContext).uploadPayDataToGdt(purchaseReportBean.getPrice(), purchaseReportBean.getOrderId());
		}
	}
}
