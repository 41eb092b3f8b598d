package com.dordero.orbitframework.view;

/**
 * Fragment和Activity使用的权限请求接口文件，可以保证每次请求权限的时候能正确调用到结果
 *
 */
public interface IRequestPermission {
    //同意
    public void onAllow();

    //拒绝
    public void onRefuse();
}
