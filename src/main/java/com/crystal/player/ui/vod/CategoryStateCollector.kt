/*
 * Takes each pair of movie and series category lists and writes both into the view model's UI
 * state in one atomic update. Each list gets two pseudo-categories in front and loses its
 * catch-all entries.
 */
package com.crystal.player.ui.vod

import com.crystal.player.model.Category
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class CategoryStateCollector(
    private val viewModel: VodViewModel
) : FlowCollector<Pair<List<Category>, List<Category>>> {
    override suspend fun emit(value: Pair<List<Category>, List<Category>>) {
        val (movieCategories, seriesCategories) = value
        // Pseudo-categories listed ahead of the provider's own
        val special = listOf(Category("-2", "Continue Watching"), Category("-1", "Favourites"))
        viewModel._uiState.update { state ->
            state.copy(
                movieCategories = special + movieCategories.filter {
                    // Both checks ignore case, so an exact "all" is dropped and so is any title
                    // containing "All Movies", such as "ALL MOVIES 4K".
                    !it.title.equals("All", true) && !it.title.contains("All Movies", true)
                },
                seriesCategories = special + seriesCategories.filter {
                    // Series lists also drop any title containing "ramadan" in any case.
                    !it.title.equals("All", true) &&
                        !it.title.contains("All Series", true) &&
                        !it.title.contains("ramadan", true)
                }
            )
        }
    }
}
