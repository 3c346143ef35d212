package com.dalvilix.cloudconfig.oppo

import android.content.Context

/**
 * 接口定义方法 - 用于处理请求失败时的回调处理
 */
interface RetryPolicy {
  /**
   * 重置
   */
  fun reset()

  /**
   * 初始化
   *
   * @param context 上下文环境
   * @param cloudEnv 环境信息
   */
  fun init(cloudConfigCtrl: CloudConfig, context: Context, cloudEnv: Map<String, String>)

  /**
   * 请求失败回调
   *
   * @param tag 请求的tag标识
   */
  fun onFailure(tag: String)

  /**
   * 获取请求超时时间
   *
   * @return Long 超时时间
   */
  fun getTimeout(): Long
}
