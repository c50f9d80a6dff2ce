package net.melmelor.ynpay.phoenix.sdk.oauth;

import net.melmelor.ynpay.phoenix.sdk.PhoenixListener;
import net.melmelor.ynpay.phoenix.sdk.entity.AUser;
import net.melmelor.ynpay.phoenix.sdk.exception.PhoenixException;

/**
 *  授权监听器
 */
public interface OAuthListener extends PhoenixListener {

    // 授权成功
    void onComplete(AUser user);

    // 授权异常
    void onException(PhoenixException exception);

    // 用户取消授权
    void onCancel();
}
