package com.lorsavan.app

/**
 * The bottom bar shows the tabs in declaration order.
 */
enum class MainTab(val label: String) {
    Commons("Commons"),
    Communities("Communities"),
    Search("Search"),
    Create("Create"),
    Me("Me")
}
