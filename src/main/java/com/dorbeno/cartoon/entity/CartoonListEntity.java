/*
 * Wraps the cartoon items under a single list field.
 */
package com.dorbeno.cartoon.entity;

import com.syridor.common.NotProguard;

import java.util.List;

@NotProguard
public class CartoonListEntity {
    public List<CartoonEntity> list;
}
