/*
 * Declares a single top-level array of eighteen DevEnvironmentModel entries, each built from four
 * positional strings: a display label, two further values and a base URL. The array is created
 * when the file's class is first loaded, and its contents come only from these literals.
 */
package com.model

import seltavan.app.login.DevEnvironmentModel

/**
 * Because this is an Array, val fixes only the reference, and callers can still replace elements
 * in place. Entries keep their listed order, so any lookup by position shifts if an entry is
 * inserted above it. Labels are all distinct, but the second and third arguments repeat: Beta,
 * Veri, Alpha, a11.example, AM9, AM17 and AM19 share one third value. Neither argument alone picks
 * out a single entry.
 */
val devEnvironmentsList = arrayOf(
    DevEnvironmentModel(
        "Production",
        "<SENDER_ID_1>",
        "<CLIENT_ID_1>",
        "https://www.production.example"
    ),
    DevEnvironmentModel(
        "Beta",
        "<SENDER_ID_1>",
        "<CLIENT_ID_2>",
        "https://www.beta.example"
    ),
    DevEnvironmentModel(
        "Veri (requires VPN)",
        "<SENDER_ID_2>",
        "<CLIENT_ID_2>",
        "https://www.veri.example"
    ),

    DevEnvironmentModel(
        "Alpha",
        "<SENDER_ID_2>",
        "<CLIENT_ID_2>",
        "https://www.alpha.example"
    ),

    DevEnvironmentModel(
        "am11.example",
        "<SENDER_ID_2>",
        "<CLIENT_ID_3>",
        "https://www.am11.example"
    ),
    DevEnvironmentModel(
        "a11.example",
        "<SENDER_ID_1>",
        "<CLIENT_ID_2>",
        "https://www.a11.example"
    ),
    DevEnvironmentModel(
        "RC1",
        "<SENDER_ID_1>",
        "<CLIENT_ID_4>",
        "https://www.rc.example"
    ),

    DevEnvironmentModel(
        "AM3",
        "",
        "<CLIENT_ID_5>",
        "https://www.am3.example"
    ),

    DevEnvironmentModel(
        "AM7",
        "",
        "<CLIENT_ID_6>",
        "https://www.am7.example"
    ),

    DevEnvironmentModel(
        "AM8",
        "",
        "<CLIENT_ID_7>",
        "https://www.am8.example"
    ),

    DevEnvironmentModel(
        "AM9",
        "",
        "<CLIENT_ID_2>",
        "https://www.am9.example"
    ),

    DevEnvironmentModel(
        "AM12",
        "",
        "<CLIENT_ID_8>",
        "https://www.am12.example"
    ),

    DevEnvironmentModel(
        "AM14",
        "",
        "<CLIENT_ID_9>",
        "https://www.am14.example"
    ),

    DevEnvironmentModel(
        "AM17",
        "",
        "<CLIENT_ID_2>",
        "https://www.am17.example"
    ),

    DevEnvironmentModel(
        "AM19",
        "",
        "<CLIENT_ID_2>",
        "https://www.am19.example"

    ),

    DevEnvironmentModel(
        "AM20",
        "",
        "<CLIENT_ID_10>",
        "https://www.am20.example"
    ),
    DevEnvironmentModel(
        "AM21",
        "",
        "<CLIENT_ID_11>",
        "https://www.am21.example"
    ),
    DevEnvironmentModel(
        "AM32",
        "",
        "<CLIENT_ID_12>",
        "https://www.dev.example"
    ),
)
