/*
 * Helpers over gallery elements that detect or pick out placeholder entries.
 */
package de.valbenix.radioapp.view.modalgallery

import de.valbenix.radioapp.domain.model.content.staggered_gallery.StaggeredPictureContentElement

fun List<StaggeredPictureContentElement>.containsUnloadedContent() = this.any { it.isPlaceholder }

/**
 * Keeps the placeholders, not the loaded elements.
 */
fun List<StaggeredPictureContentElement>.filterUnloadedContent() = filter { it.isPlaceholder }
