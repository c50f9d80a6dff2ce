/*
 * Serializable class with no fields; its explicit serialVersionUID fixes the stream version
 * instead of letting the JVM compute one.
 */
package com.tg.traveldemo.entity;

import java.io.Serializable;

/**
 * 邮寄订单实体类
 */

public class MailingOrderInfo implements Serializable{
    private static final long serialVersionUID = -5929516785898907667L;

}
