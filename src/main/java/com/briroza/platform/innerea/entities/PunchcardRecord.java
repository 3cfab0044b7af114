package com.briroza.platform.innerea.entities;

/**
 * 打卡记录（ConfigRrecord 按上班、下班等分组保存）
 */
public class PunchcardRecord {
}
