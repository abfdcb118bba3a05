package com.pelreno.lemuroid.app.mobile.feature.language

import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.withIndex

/**
 * A picked language as its language tag.
 */
fun Flow<LanguageModel?>.mapLanguageTags(): Flow<String?> = map { it?.code }

/**
 * The languages of the screen's view model, each paired with whether its code equals the tag.
 * The first tag is the current app language the screen seeds; every later one is a pick and
 * becomes the screen's selectionLanguageCode.
 */
fun Flow<String?>.mapLanguageList(activity: LanguageActivity): Flow<List<Pair<LanguageModel, Boolean>>> {
    // The same instance the screen gets from by viewModels(): same owner, same default key.
    val languages = ViewModelProvider(activity)[LanguageViewModel::class.java].listLanguage
    return withIndex().map { (index, tag) ->
        if (index > 0) {
            activity.selectionLanguageCode = tag
        }
        languages.map { it to (it.code == tag) }
    }
}
