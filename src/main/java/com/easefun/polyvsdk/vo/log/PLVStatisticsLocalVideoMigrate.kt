/*
 * Builds a statistics record in the "download" category, tagged with the constructor's event name.
 */
package com.easefun.polyvsdk.vo.log

class PLVStatisticsLocalVideoMigrate(event: String) : PolyvStatisticsBase("download") {

    init {
        setEvent(event)
    }

    companion object {
        const val EVENT_MIGRATE_2_19 = "localVideoMigrate2.19"
    }
}
