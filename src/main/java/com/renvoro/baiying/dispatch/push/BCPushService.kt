/*
 * Subclasses the push SDK's common service without adding any behaviour.
 */
package com.renvoro.baiying.dispatch.push

import cn.jpush.android.service.JCommonService

class BCPushService : JCommonService()
