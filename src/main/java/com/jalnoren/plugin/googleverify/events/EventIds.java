/*
 * Analytics event ids that VerifyActivity records when it opens, when it is closed, and when a
 * tapped answer is scored.
 */
package com.jalnoren.plugin.googleverify.events;

public interface EventIds {
    String openEvent = "7c6b6e47-a27e-4f35-908e-5b3e5f9d546e"; // 打开计算验证
    String closeEvent = "e837e2fa-177b-41a4-82cf-228b7de9b5de"; // 点击关闭按钮
    String resultEvent = "85ea702c-86e9-4418-95d6-857006125438"; // 验证结果
}
