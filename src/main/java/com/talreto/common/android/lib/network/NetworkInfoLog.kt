/*
 * Data holder for a name and a linkDnBandwidth, both plain strings.
 */
package com.talreto.common.android.lib.network

data class NetworkInfoLog(val name :String,val linkDnBandwidth:String)
