package com.dradavo.data.general;

/**
 * 更新条件
 */
public class UpdateFilter extends QueryFilter {
}
