package net.melmelor.ynpay.phoenix.sdk;

/**
 * 授权结果或设备审核结果监听器
 */
public interface PhoenixListener {

}
