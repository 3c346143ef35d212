package com.dalvilix.cloudconfig.oppo;

import java.util.List;

/**
 * 动态权限申请结果
 */
public interface PermissionCallback {
    /**
     * @param allGranted 是否全部授予
     * @param denied     被拒绝的权限
     */
    void onResult(boolean allGranted, List<String> denied);
}
