package com.icbc.cosp.hrpub.bean;

/**
 * 缴费项目账单，Omcp的projectBill数组元素
 */
public class ProjectBill {
}
