/*
 * Builds the browsing screens: the tab bar with its four tabs, and the category screen. Every
 * poster tap leaves through openContent with the item's id and type. Home and search keep their
 * data in AppCache, and home also keeps its scroll position there, so coming back to a tab shows
 * the same content without a new request. Home, search and category titles are filtered through
 * ContentRating for ActiveProfile.current, and live channels through AdultContentManager. Adult
 * channels play only after a PIN dialog.
 */
package com.android.firego

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * The tab bar from [BottomNavItem] over the selected tab's screen.
 */
@Composable
fun MainTabs(tab: BottomNavItem, onTab: (BottomNavItem) -> Unit, openContent: (Int, String) -> Unit, onAccount: () -> Unit, onCategory: (String) -> Unit) {
    Column(Modifier.fillMaxSize().background(Color.Black)) {
        // weight(1f) gives the tab all the height the navigation bar leaves, keeping the bar at
        // the bottom.
        Box(Modifier.weight(1f)) {
            when (tab) {
                BottomNavItem.Home -> HomeTab(openContent, onAccount, onCategory)
                BottomNavItem.Search -> SearchTab(openContent)
                BottomNavItem.MyList -> MyListTab(openContent)
                BottomNavItem.Tv -> TvTab()
            }
        }
        NavigationBar(containerColor = Color(0xFF111111)) {
            // The bar always shows these four tabs in this order.
            listOf(BottomNavItem.Home, BottomNavItem.Search, BottomNavItem.MyList, BottomNavItem.Tv).forEach { item ->
                NavigationBarItem(
                    selected = item == tab,
                    onClick = { if (item != tab) onTab(item) },
                    icon = { Icon(if (item == tab) item.iconSelected else item.icon, contentDescription = null) },
                    label = { Text(item.title) }
                )
            }
        }
    }
}

/** A poster that opens its item; the title is its content description. */
@Composable
fun PosterCard(item: ContentItem, openContent: (Int, String) -> Unit, modifier: Modifier = Modifier) {
    // 110 by 165 dp keeps a 2:3 poster shape; the dark background fills the rounded card until the
    // image arrives.
    AnimatedCoilImage(
        url = item.posterUrl,
        modifier = modifier.width(110.dp).height(165.dp).clip(RoundedCornerShape(8.dp)).background(Color(0xFF1A1A1A))
            .clickable { openContent(item.id, item.type) },
        contentDescription = item.title
    )
}

@Composable
private fun SectionTitle(text: String) {
    Text(text, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 16.dp, top = 20.dp, bottom = 10.dp))
}

@Composable
fun HomeTab(openContent: (Int, String) -> Unit, onAccount: () -> Unit, onCategory: (String) -> Unit) {
    val context = LocalContext.current
    // Seeded from AppCache so a return to the tab shows cached rows at once; both start empty on
    // the first visit until the effect below fills them.
    var sections by remember { mutableStateOf(AppCache.homeSections) }
    var genres by remember { mutableStateOf(AppCache.homeGenres) }
    val profile = ActiveProfile.current
    // Read once when the tab enters composition and filtered by the active profile's age rating,
    // so entries saved later show only after the tab is recreated.
    val resume = remember { PrefManager.getContinueWatchingList(context).filter { ContentRating.isAllowed(it.ageRating, profile) } }
    // Starts at the position saved when the tab last left composition, so switching away and back
    // keeps the place.
    val listState = rememberLazyListState(AppCache.homeScrollIndex, AppCache.homeScrollOffset)
    DisposableEffect(Unit) {
        onDispose {
            AppCache.homeScrollIndex = listState.firstVisibleItemIndex
            AppCache.homeScrollOffset = listState.firstVisibleItemScrollOffset
        }
    }
    // Each request runs only while its cache is empty, so after one successful load no further
    // home or genre calls are made; an empty response leaves the cache empty and is requested
    // again next visit. Both calls share one try, so a failed getHome also skips getGenres.
    LaunchedEffect(Unit) {
        try {
            if (AppCache.homeSections.isEmpty()) AppCache.homeSections = RetrofitClient.api.getHome()
            sections = AppCache.homeSections
            if (AppCache.homeGenres.isEmpty()) AppCache.homeGenres = RetrofitClient.api.getGenres()
            genres = AppCache.homeGenres
        } catch (e: Exception) {
            // Si falla la carga, la pantalla queda sin contenido
        }
    }
    LazyColumn(Modifier.fillMaxSize(), state = listState) {
        item {
            Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("FireGo", color = Color(0xFFE50914), fontSize = 26.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                IconButton(onClick = onAccount) { Icon(Icons.Default.Person, contentDescription = "Mi cuenta", tint = Color.White) }
            }
        }
        if (resume.isNotEmpty()) {
            item {
                SectionTitle("Continuar viendo")
                LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    items(resume, key = { it.id }) { cw ->
                        Column(Modifier.width(110.dp).clickable { openContent(cw.id, cw.type) }) {
                            AnimatedCoilImage(url = cw.posterUrl, modifier = Modifier.fillMaxWidth().height(165.dp).clip(RoundedCornerShape(8.dp)), contentDescription = cw.title)
                            LinearProgressIndicator(progress = { cw.progress }, modifier = Modifier.fillMaxWidth().height(3.dp), color = Color(0xFFE50914), trackColor = Color.DarkGray)
                            Text(cw.title, color = Color.LightGray, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        }
                    }
                }
            }
        }
        // Cached sections stay unfiltered; each composition filters them for the active profile
        // and drops sections left with no items, e.g. a section whose every title is above the
        // profile's rating.
        ContentRating.filterSections(sections, profile).filter { it.items.isNotEmpty() }.forEach { section ->
            item(key = "section_${section.id}") {
                SectionTitle(section.title)
                LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    items(section.items, key = { it.id }) { PosterCard(it, openContent) }
                }
            }
        }
        if (genres.isNotEmpty()) {
            item {
                SectionTitle("Géneros")
                LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(genres) { genre ->
                        Text(genre, color = Color.White, modifier = Modifier.clip(RoundedCornerShape(16.dp)).background(Color(0xFF24242A))
                            .clickable { onCategory(genre) }.padding(horizontal = 14.dp, vertical = 8.dp))
                    }
                }
                Spacer(Modifier.height(24.dp))
            }
        }
    }
}

/** Posters in a grid, or [empty] when there are none. */
@Composable
fun PosterGrid(items: List<ContentItem>, openContent: (Int, String) -> Unit, empty: String?) {
    // With no items and a null empty text the code falls through to an empty grid, which is how
    // search shows nothing before its first query.
    if (items.isEmpty() && empty != null) {
        Text(empty, color = Color.Gray, modifier = Modifier.padding(24.dp))
        return
    }
    // Adaptive makes as many columns of at least 110 dp as fit: on a 360 dp screen, 328 dp remain
    // inside the padding, enough for two columns with a 10 dp gap but not three, which need
    // 3·110+2·10 = 350.
    LazyVerticalGrid(GridCells.Adaptive(110.dp), contentPadding = PaddingValues(16.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        items(items, key = { it.id }) { PosterCard(it, openContent) }
    }
}

@Composable
fun SearchTab(openContent: (Int, String) -> Unit) {
    val scope = rememberCoroutineScope()
    var query by remember { mutableStateOf(AppCache.searchQuery) }
    var results by remember { mutableStateOf(AppCache.searchResults) }
    // Starts true when a query was cached, so after returning an empty cached result still shows
    // the no-results text.
    var searched by remember { mutableStateOf(AppCache.searchQuery.isNotBlank()) }
    val search = {
        scope.launch {
            try {
                // The request gets the trimmed query, and filtering for the active profile happens
                // before anything is stored.
                val found = ContentRating.filterItems(RetrofitClient.api.searchContent(query.trim()), ActiveProfile.current)
                // The cache is written only on success, so after a failed search the next visit
                // still restores the last successful query and results.
                AppCache.searchQuery = query
                AppCache.searchResults = found
                results = found
            } catch (e: Exception) {
                // A failure clears the grid, which then shows the no-results text because searched
                // is set below.
                results = emptyList()
            }
            searched = true
        }
    }
    Column(Modifier.fillMaxSize()) {
        OutlinedTextField(
            query, { query = it }, label = { Text("Buscar películas y series") }, singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search), keyboardActions = KeyboardActions(onSearch = { search() }),
            modifier = Modifier.fillMaxWidth().padding(16.dp)
        )
        // Names the last successful query, or the typed text while no search has succeeded.
        PosterGrid(results, openContent, if (searched) "Sin resultados para \"${AppCache.searchQuery.ifBlank { query }}\"" else null)
    }
}

@Composable
fun MyListTab(openContent: (Int, String) -> Unit) {
    val context = LocalContext.current
    // Null until loaded, so the empty-list text can't flash before the fetch ends.
    var items by remember { mutableStateOf<List<ContentItem>?>(null) }
    LaunchedEffect(Unit) {
        // Details are fetched one id at a time in list order; an id whose request throws is
        // dropped, so if every request fails the screen shows the empty-list text.
        items = PrefManager.getMyList(context).mapNotNull { id ->
            try { RetrofitClient.api.getDetails(id) } catch (e: Exception) { null }
        }
    }
    Column(Modifier.fillMaxSize()) {
        SectionTitle("Mi Lista")
        items?.let { PosterGrid(it, openContent, "Tu lista está vacía") }
    }
}

@Composable
fun CategoryScreen(name: String, openContent: (Int, String) -> Unit) {
    var items by remember { mutableStateOf<List<ContentItem>?>(null) }
    // Keyed on the name, so opening another category refetches; a failure shows the empty-category
    // text.
    LaunchedEffect(name) {
        items = try { ContentRating.filterItems(RetrofitClient.api.getCategoryContent(name), ActiveProfile.current) } catch (e: Exception) { emptyList() }
    }
    Column(Modifier.fillMaxSize().background(Color.Black)) {
        SectionTitle(name)
        items?.let { PosterGrid(it, openContent, "Sin títulos en esta categoría") }
    }
}

@Composable
fun TvTab() {
    val context = LocalContext.current
    var channels by remember { mutableStateOf<List<TvChannel>>(emptyList()) }
    // The channel waiting for a PIN; while non-null the dialog below stays open.
    var pinFor by remember { mutableStateOf<TvChannel?>(null) }
    var wrongPin by remember { mutableStateOf(false) }
    // The URL and TITLE extras make PlayerActivity play this channel instead of PlaybackManager's
    // current item.
    val play = { channel: TvChannel ->
        context.startActivity(Intent(context, PlayerActivity::class.java).putExtra("URL", channel.url).putExtra("TITLE", channel.name))
    }
    LaunchedEffect(Unit) {
        channels = try {
            // Only channels AdultContentManager deems visible for the context and active profile
            // are listed; a failed fetch leaves just the title.
            RetrofitClient.api.getTvChannels().filter { AdultContentManager.isVisibleFor(it, context, ActiveProfile.current) }
        } catch (e: Exception) { emptyList() }
    }
    LazyColumn(Modifier.fillMaxSize()) {
        item { SectionTitle("TV en Vivo") }
        items(channels, key = { it.id }) { channel ->
            Row(
                Modifier.fillMaxWidth().clickable { if (AdultContentManager.isAdultChannel(channel)) pinFor = channel else play(channel) }
                    .padding(horizontal = 16.dp, vertical = 14.dp)
            ) {
                Text(channel.name, color = Color.White, fontSize = 16.sp, modifier = Modifier.weight(1f))
                Text(channel.category, color = Color.Gray, fontSize = 13.sp)
            }
        }
    }
    pinFor?.let { channel ->
        SetPinDialog(
            title = "PIN de canales +18",
            message = if (wrongPin) "PIN incorrecto" else "Introduce el PIN para ver ${channel.name}.",
            onDismiss = { pinFor = null; wrongPin = false },
            onConfirm = { pin ->
                if (AdultContentManager.checkPin(context, pin)) {
                    pinFor = null
                    wrongPin = false
                    play(channel)
                } else {
                    // A wrong PIN keeps the dialog open and switches its message until a correct
                    // PIN or a dismissal.
                    wrongPin = true
                }
            }
        )
    }
}
