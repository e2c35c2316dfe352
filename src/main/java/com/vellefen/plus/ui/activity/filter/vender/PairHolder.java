package com.vellefen.plus.ui.activity.filter.vender;

/**
 * View holder of a grid cell with two views.
 */
public class PairHolder<A, B> {

    private A obj1;
    private B obj2;

    public A getObj1() {
        return obj1;
    }

    public void setObj1(A obj1) {
        this.obj1 = obj1;
    }

    public B getObj2() {
        return obj2;
    }

    public void setObj2(B obj2) {
        this.obj2 = obj2;
    }
}
