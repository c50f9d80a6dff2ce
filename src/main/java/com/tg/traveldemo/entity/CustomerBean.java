package com.tg.traveldemo.entity;

/**
 * 客户信息
 */
public class CustomerBean {
}
