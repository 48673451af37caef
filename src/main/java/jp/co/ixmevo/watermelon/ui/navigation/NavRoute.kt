/*
 * Lists every navigation destination as a constant; the Graph entries are the ones
 * MainNavigationItem ties bottom-bar tabs to.
 */
package jp.co.ixmevo.watermelon.ui.navigation

enum class NavRoute {
    Main,
    AlbumGraph,
    Album,
    AlbumDetail,
    ArtistGraph,
    Artist,
    ArtistDetail,
    SongGraph,
    Song,
    PlaylistGraph,
    Playlist,
    PlaylistDetail,
    PlaylistEdit,
    MovieGraph,
    Movie,
    DownloadGraph,
    Download,
    DownloadDetailForAlbum,
    DownloadDetailForMovie,
    BarcodeReader,
    ManageGraph,
    Manage,
    Backup,
    Restore,
    AboutGraph,
    About,
    PoweredByValvoTia,
}
