/*
 * Shows one artist's detail page as a Compose screen: the artist is looked up by id in the media
 * state, drawn over a blurred artwork background, and followed by a list of that artist's albums,
 * each album's songs under it. ArtistDetailScreen handles back presses for the bottom sheet and
 * passes state and reactors to ArtistDetailScreenContent. That composable builds the
 * album-to-songs data once and shares one offset flow between the fading top bar and the first
 * list item. It also owns a nullable song list that opens the playlist dialog, which submits
 * AddSongsToPlaylist through the media reactor. The row composables draw albums and songs, and
 * previews with null reactors exercise the layout.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.artist

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.BottomSheetState
import androidx.compose.material.BottomSheetValue
import androidx.compose.material.ContentAlpha
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.rememberBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.navigation.NavController
import coil.compose.AsyncImage
import coil.request.ImageRequest
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.common.extension.toDuration
import jp.co.ixmevo.watermelon.common.mediaState
import jp.co.ixmevo.watermelon.common.playbackState
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Album
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Artist
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song
import jp.co.ixmevo.watermelon.sonocalib.data.entity.artwork
import jp.co.ixmevo.watermelon.sonocalib.data.entity.artworkUri
import jp.co.ixmevo.watermelon.sonocalib.reactor.MediaAction
import jp.co.ixmevo.watermelon.sonocalib.reactor.MediaReactor
import jp.co.ixmevo.watermelon.sonocalib.reactor.PlaybackReactor
import jp.co.ixmevo.watermelon.sonocalib.store.Store
import jp.co.ixmevo.watermelon.sonocalib.store.state.MediaState
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackState
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackStateForMovie
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackStateForMusic
import jp.co.ixmevo.watermelon.sonocalib.store.state.SettingState
import jp.co.ixmevo.watermelon.ui.component.DropDownMenu
import jp.co.ixmevo.watermelon.ui.component.FadingTopBar
import jp.co.ixmevo.watermelon.ui.preview.PreviewMoviePlayer
import jp.co.ixmevo.watermelon.ui.preview.PreviewMusicPlayer
import jp.co.ixmevo.watermelon.ui.screen.MINI_PLAYER_HEIGHT
import jp.co.ixmevo.watermelon.ui.screen.MainNavigationItem
import jp.co.ixmevo.watermelon.ui.screen.tab.component.BackWithTab
import jp.co.ixmevo.watermelon.ui.screen.tab.component.MusicBlurBackground
import jp.co.ixmevo.watermelon.ui.screen.tab.component.PlaylistSelectDialog
import jp.co.ixmevo.watermelon.ui.theme.PreviewThemes
import jp.co.ixmevo.watermelon.ui.theme.SONOCAPlayerTheme
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.koin.androidx.compose.get

/**
 * Reactors default to Koin lookups and the states to Store values, so a caller only has to supply
 * artistId and bottomSheetState. The previews pass null reactors and their own states instead.
 */
@ExperimentalFoundationApi
@ExperimentalMaterialApi
@ExperimentalComposeUiApi
@Composable
fun ArtistDetailScreen(
    artistId: String,
    playbackReactor: PlaybackReactor? = get<PlaybackReactor>(),
    mediaReactor: MediaReactor? = get<MediaReactor>(),
    mediaState: MediaState = Store.mediaState(),
    playbackState: PlaybackState = Store.playbackState(),
    navController: NavController? = null,
    bottomSheetState: BottomSheetState,
) {
    val context = LocalContext.current
    // first throws NoSuchElementException unless mediaState holds an artist with this id. The
    // result is remembered without keys, so a later mediaState or artistId change does not swap
    // the artist while this composable stays in composition.
    val artist = remember { mediaState.artists.first { it.id == artistId } }
    val coroutineScope = rememberCoroutineScope()

    // Skipped in inspection mode, so previews don't register a back handler.
    if (!LocalInspectionMode.current) {
        // Enabled only while the sheet is expanded. Back then collapses the sheet instead of
        // reaching other back handling.
        BackHandler(bottomSheetState.isExpanded) {
            coroutineScope.launch {
                bottomSheetState.collapse()
            }
        }
    }

    // The blurred background is the first child, so the content draws on top of it.
    Box(contentAlignment = Alignment.TopStart) {
        MusicBlurBackground(image = artist.artwork(context))
        ArtistDetailScreenContent(
            artist = artist,
            mediaReactor = mediaReactor,
            playbackState = playbackState,
            playbackReactor = playbackReactor,
            navController = navController,
            modifier = Modifier
                .statusBarsPadding()
                .navigationBarsPadding(),
        )
    }
    BackWithTab(controller = navController, target = MainNavigationItem.Artist)
}

@Composable
private fun ArtistDetailScreenContent(
    artist: Artist,
    mediaReactor: MediaReactor?,
    playbackState: PlaybackState,
    playbackReactor: PlaybackReactor?,
    navController: NavController?,
    modifier: Modifier = Modifier,
) {
    // Each remember here has no keys: albums and songs are read from the artist once and reused
    // across recompositions.
    val albums = remember { artist.albums() }
    // associate builds an insertion-ordered map, and a repeated album id keeps the songs of the
    // last such album. In the preview, 3 albums with ids "1" to "3" give 3 entries of 5 songs
    // each.
    val songsOfAlbum = remember { albums.associate { it.id to it.songs() } }
    // Flattened in album order, so allSongs lists every song album by album. In the preview that
    // is 3 × 5 = 15 songs.
    val allSongs = remember { songsOfAlbum.values.flatten() }
    val offsetFlow = remember { MutableStateFlow(Offset.Zero) }
    // Recomputed only when either playing mode changes. It is true if music or movie is in any
    // mode other than STOP.
    val showPlayer = remember(
        playbackState.music.playingMode,
        playbackState.movie.playingMode
    ) {
        playbackState.music.playingMode != PlaybackState.PlayingMode.STOP ||
                playbackState.movie.playingMode != PlaybackState.PlayingMode.STOP
    }
    val bottomPadding = remember { mutableStateOf(0.dp) }

    // The effect restarts whenever showPlayer flips, cancelling a pending delay, so only the
    // latest value is applied after 300 ms. The list's bottom padding then reserves
    // MINI_PLAYER_HEIGHT or drops to zero.
    LaunchedEffect(showPlayer) {
        delay(300)
        bottomPadding.value = if (showPlayer) MINI_PLAYER_HEIGHT else 0.dp
    }

    // Null means the playlist dialog is hidden. A non-null list holds the songs to add once a
    // playlist is picked.
    val showPlaylistDialog = remember { mutableStateOf<List<Song>?>(null) }

    Box(contentAlignment = Alignment.TopStart, modifier = modifier) {
        // zIndex 1 draws the bar above the list it overlaps. It reads the same offsetFlow that is
        // handed to the first list item.
        FadingTopBar(
            title = artist.name,
            offsetFlow = offsetFlow,
            modifier = Modifier.zIndex(1f),
            navController = navController,
        )
        // The bottom padding follows the delayed bottomPadding value, not showPlayer directly.
        LazyColumn(
            modifier = Modifier.padding(bottom = bottomPadding.value),
        ) {
            item {
                // Every row is built only when playbackReactor is non-null. With a null reactor,
                // as in the preview, the list stays empty and only the top bar and background
                // show.
                playbackReactor?.let { ArtistSongItem(artist = artist, offsetFlow = offsetFlow, playbackReactor = it).run { invoke() } }
            }
            // For each album, one header item comes first, then one indexed item per song of that
            // album.
            albums.forEach { album ->
                songsOfAlbum[album.id]?.let { songs ->
                    item {
                        playbackReactor?.let { AlbumListItem(album = album, showPlaylistDialog = showPlaylistDialog, playbackReactor = it).run { invoke() } }
                    }
                    // The song list, playbackState, allSongs and the reactor go to
                    // SongItemContent, and its result is called with the lazy item scope and the
                    // row index.
                    itemsIndexed(songs) { index, _ ->
                        playbackReactor?.let { SongItemContent(songs, playbackState, allSongs, it)(this, index) }
                    }
                }
            }
        }
    }

    // Both callbacks reset the state to null, which closes the dialog. With a null mediaReactor,
    // picking a playlist just closes it without submitting.
    showPlaylistDialog.value?.let { songs ->
        PlaylistSelectDialog(
            onSelected = { playlist ->
                mediaReactor?.submit(MediaAction.AddSongsToPlaylist(playlist, songs))
                showPlaylistDialog.value = null
            },
            onCancel = {
                showPlaylistDialog.value = null
            },
        )
    }
}

/**
 * menuItems is spread into DropDownMenu's varargs in list order. Each pair is a label and its
 * action.
 */
@Composable
internal fun ListItemForAlbum(
    album: Album,
    menuItems: List<Pair<String, () -> Unit>>,
) {
    ArtistDetailListItemForAlbum(
        album = album,
        control = {
            DropDownMenu(*menuItems.toTypedArray())
        },
    )
}

/**
 * Forwards its arguments unchanged to the private song row.
 */
@Composable
internal fun ListItemForSong(
    song: Song,
    highlighted: Boolean = false,
    onClick: () -> Unit,
) {
    ArtistDetailListItemForSong(
        song = song,
        highlighted = highlighted,
        onClick = onClick,
    )
}

@Composable
private fun ArtistDetailListItemForAlbum(
    album: Album,
    control: @Composable RowScope.() -> Unit = {},
) {
    val context = LocalContext.current

    // Fixed at 72 dp: a 56 dp thumbnail plus 8 dp vertical padding on each side.
    Box(Modifier.height(72.dp)) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The Box stacks its children, so the album artwork draws over the white-tinted
            // drawable. When no artwork loads, the drawable stays visible on the light gray tile.
            Box(
                modifier = Modifier
                    .size(56.dp)
                    .clip(MaterialTheme.shapes.small)
                    .background(Color.LightGray),
            ) {
                Image(
                    painter = painterResource(R.drawable.menu_song),
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(8.dp),
                    colorFilter = ColorFilter.tint(Color.White),
                    contentDescription = null,
                )
                AsyncImage(
                    model = ImageRequest.Builder(context)
                        .data(album.artworkUri)
                        .build(),
                    contentDescription = null,
                    contentScale = ContentScale.Fit,
                )
            }
            // weight(1f) gives the title the space the thumbnail and control leave, and it is cut
            // to one line with an ellipsis.
            Text(
                text = album.title,
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colors.onSurface,
                style = MaterialTheme.typography.subtitle1,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            control()
        }
    }
}

@Composable
private fun ArtistDetailListItemForSong(
    song: Song,
    highlighted: Boolean = false,
    onClick: () -> Unit = {},
) {
    // The whole 48 dp row is the click target for onClick.
    Box(
        Modifier
            .height(48.dp)
            .clickable { onClick() }
    ) {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Fixed 32 dp width keeps titles aligned whatever the track number's digit count.
            Text(
                text = song.trackNumber.toString(),
                modifier = Modifier.width(32.dp),
                color = MaterialTheme.colors.onSurface,
                style = MaterialTheme.typography.subtitle2,
                textAlign = TextAlign.Center
            )
            // A highlighted song takes primaryVariant for its title, otherwise onSurface like the
            // other texts.
            Text(
                text = song.title,
                modifier = Modifier.weight(1f),
                color = if (highlighted) {
                    MaterialTheme.colors.primaryVariant
                } else {
                    MaterialTheme.colors.onSurface
                },
                style = MaterialTheme.typography.subtitle1,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                textAlign = TextAlign.Start,
            )
            // Dimmed to medium alpha and given no weight, so it takes its natural width at the
            // row's end.
            Text(
                text = song.duration.toDuration(),
                color = MaterialTheme.colors.onSurface.copy(alpha = ContentAlpha.medium),
                style = MaterialTheme.typography.caption,
                textAlign = TextAlign.End
            )
        }
    }
}

/**
 * Draws an album row with no control, so the default empty control lambda is used.
 */
@PreviewThemes
@Composable
private fun ArtistDetailListItemForAlbumPreview() {
    SONOCAPlayerTheme(
        state = SettingState(),
        darkTheme = isSystemInDarkTheme(),
    ) {
        ArtistDetailListItemForAlbum(
            album = Album("1", "Album", "Artist") { emptyList() },
        )
    }
}

/**
 * Draws a song row with the default highlighted = false and a no-op click.
 */
@PreviewThemes
@Composable
private fun ArtistDetailListItemForSongPreview() {
    SONOCAPlayerTheme(
        state = SettingState(),
        darkTheme = isSystemInDarkTheme(),
    ) {
        ArtistDetailListItemForSong(
            song = Song("1", "Song", "Artist", 1, 123.4) { null },
        )
    }
}

/**
 * Builds 9 artists that all share the same 3 albums of the same 5 songs. artistId "1" picks the
 * first artist.
 */
@ExperimentalFoundationApi
@ExperimentalMaterialApi
@ExperimentalComposeUiApi
@PreviewThemes
@Composable
private fun ArtistDetailScreenPreview() {
    val songs = (1..5).map {
        Song(it.toString(), "Song $it", "Artist", it, 123.4) { null }
    }
    val albums = (1..3).map {
        Album(it.toString(), "Album $it", "Artist") { songs }
    }
    val artists = (1..9).map {
        Artist(it.toString(), "Artist", 0L, 0L) { albums }
    }

    val mediaState = MediaState(artists = artists)
    val playbackState = PlaybackState(
        music = PlaybackStateForMusic(player = PreviewMusicPlayer()),
        movie = PlaybackStateForMovie(player = PreviewMoviePlayer()),
    )

    SONOCAPlayerTheme(
        state = SettingState(),
        darkTheme = isSystemInDarkTheme(),
    ) {
        // Null reactors keep all list rows from composing, and the collapsed sheet leaves the back
        // handler disabled.
        ArtistDetailScreen(
            artistId = "1",
            playbackReactor = null,
            mediaReactor = null,
            mediaState = mediaState,
            playbackState = playbackState,
            bottomSheetState = rememberBottomSheetState(BottomSheetValue.Collapsed),
        )
    }
}
