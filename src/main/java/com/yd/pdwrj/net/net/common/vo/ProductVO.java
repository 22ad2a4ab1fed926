/*
 * A product read from getProductList. checked is the only field with a setter, so it is the only
 * one the app changes after parsing. price is a BigDecimal, so decimal amounts stay exact.
 */
package com.yd.pdwrj.net.net.common.vo;

import java.math.BigDecimal;
import java.util.List;

/**
 * A product on sale; checked marks the one picked in the list.
 */
public class ProductVO {
    private long id;
    private BigDecimal price;
    private boolean checked;
    private List<ProductFeatureVO> productFeatures;

    public long getId() {
        return id;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public List<ProductFeatureVO> getProductFeatures() {
        return productFeatures;
    }
}
