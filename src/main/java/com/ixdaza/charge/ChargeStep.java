package com.ixdaza.charge;

// charge过程步序编号
public enum ChargeStep {
	/**
	 * Starting value of ChargeData.step. In this step handleResponse only clears the three fields.
	 */
	chargeNull,
	chargeCancel,  // 用户点取消
	chargeGetUrl,  // 获取第一次url
	chargeCheck,   // 获取第二次url
	chargeConfirm, // 获取第三次url
	chargeReConfirm,
	chargeReCheck,
	chargeActive,  // 激活充值步序
	chargeSuccess  // Charge真正完成
}
