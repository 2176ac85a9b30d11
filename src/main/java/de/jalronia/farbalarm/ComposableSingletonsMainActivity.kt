/*
 * Holds fixed pieces of Compose UI as properties of a single object, so every read of a property
 * returns the same lambda instance. Three of them form the app root chain: lambda$382859946
 * applies FarbalarmTheme, inside it lambda$-531164388 draws a full-size Surface, and inside that
 * lambda$799153591 shows FarbalarmApp. Because of this nesting, the Surface's
 * MaterialTheme.colorScheme.background lookup runs inside FarbalarmTheme's content. The remaining
 * properties are single Text labels, titles and symbols for buttons, dialogs, menus and list
 * items.
 */
package de.jalronia.farbalarm

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import de.jalronia.farbalarm.ui.theme.FarbalarmTheme

// Shared composable content (labels, titles, app root) used by the screens in MainActivity
internal object `ComposableSingletons$MainActivityKt` {
    /**
     * Innermost step of the root chain; it only delegates to FarbalarmApp, so the app's actual
     * screen content is defined there, not here.
     */
    internal val `lambda$799153591`: @Composable () -> Unit = {
        FarbalarmApp()
    }

    /**
     * The body reads lambda$799153591 only when it runs, not when the object is set up, so the
     * order in which these properties are declared does not affect these references.
     */
    internal val `lambda$-531164388`: @Composable () -> Unit = {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = MaterialTheme.colorScheme.background
        ) {
            `lambda$799153591`()
        }
    }

    /**
     * Entry point of the root chain; invoking it renders theme, then surface, then app, each
     * nested in the one before.
     */
    internal val `lambda$382859946`: @Composable () -> Unit = {
        FarbalarmTheme {
            `lambda$-531164388`()
        }
    }

    /**
     * The RowScope receiver lets this label be passed where a slot expects Row content, such as
     * button content; labels typed as plain () -> Unit fit slots that take no scope.
     */
    internal val `lambda$1228757743`: @Composable RowScope.() -> Unit = {
        Text("Später")
    }

    internal val `lambda$1666777844`: @Composable () -> Unit = {
        Text("Update verfügbar")
    }

    internal val `lambda$-837618765`: @Composable RowScope.() -> Unit = {
        Text("OK")
    }

    internal val `lambda$-1013331316`: @Composable () -> Unit = {
        Text("Medikamentenplan")
    }

    /**
     * headlineMedium from the current MaterialTheme typography enlarges the single ⋮ glyph beyond
     * the default text style.
     */
    internal val `lambda$-2014504370`: @Composable () -> Unit = {
        Text("⋮", style = MaterialTheme.typography.headlineMedium)
    }

    internal val `lambda$180390071`: @Composable () -> Unit = {
        Text("Mit Gerät verbinden")
    }

    internal val `lambda$1115898926`: @Composable () -> Unit = {
        Text("Code anzeigen")
    }

    internal val `lambda$1862848338`: @Composable () -> Unit = {
        Text("Verbindungen...")
    }

    internal val `lambda$-316430757`: @Composable () -> Unit = {
        Text("Mein Medikamentenplan")
    }

    /**
     * displaySmall gives the + glyph a larger style than the other labels, which use the default
     * text style.
     */
    internal val `lambda$-1917966683`: @Composable () -> Unit = {
        Text("+", style = MaterialTheme.typography.displaySmall)
    }

    internal val `lambda$-1181963084`: @Composable RowScope.() -> Unit = {
        Text("Schließen")
    }

    internal val `lambda$1430285453`: @Composable () -> Unit = {
        Text("Verbindungen")
    }

    internal val `lambda$157735770`: @Composable RowScope.() -> Unit = {
        Text("Umbenennen")
    }

    internal val `lambda$2020101521`: @Composable RowScope.() -> Unit = {
        Text("Löschen")
    }

    internal val `lambda$457140491`: @Composable RowScope.() -> Unit = {
        Text("Speichern")
    }

    /**
     * Several properties carry identical text such as Abbrechen, Löschen or Schließen; each is its
     * own value, so editing one leaves the others with the same text unchanged.
     */
    internal val `lambda$-903585254`: @Composable RowScope.() -> Unit = {
        Text("Abbrechen")
    }

    internal val `lambda$1186389791`: @Composable () -> Unit = {
        Text("Verbindung umbenennen")
    }

    internal val `lambda$-1480760272`: @Composable () -> Unit = {
        Text("Name")
    }

    internal val `lambda$160089881`: @Composable RowScope.() -> Unit = {
        Text("Löschen")
    }

    internal val `lambda$-1200635864`: @Composable RowScope.() -> Unit = {
        Text("Abbrechen")
    }

    internal val `lambda$889339181`: @Composable () -> Unit = {
        Text("Verbindung löschen?")
    }

    internal val `lambda$-1930280811`: @Composable RowScope.() -> Unit = {
        Text("Schließen")
    }

    internal val `lambda$648170414`: @Composable () -> Unit = {
        Text("Verbindungscode")
    }

    internal val `lambda$-1020837994`: @Composable RowScope.() -> Unit = {
        Text("Verbinden")
    }

    internal val `lambda$1818367525`: @Composable RowScope.() -> Unit = {
        Text("Abbrechen")
    }

    internal val `lambda$-643856470`: @Composable () -> Unit = {
        Text("Mit Gerät verbinden")
    }

    internal val `lambda$1831108411`: @Composable () -> Unit = {
        Text("Name")
    }

    internal val `lambda$227104538`: @Composable () -> Unit = {
        Text("z. B. Mama")
    }

    /**
     * The hint only names a four-digit code; nothing in this Text limits or checks what is typed.
     */
    internal val `lambda$-121736910`: @Composable () -> Unit = {
        Text("4-stelliger Verbindungscode")
    }

    internal val `lambda$740365452`: @Composable RowScope.() -> Unit = {
        Text("Bearbeiten")
    }

    internal val `lambda$-558551477`: @Composable () -> Unit = {
        Text("Name des Alarms")
    }

    internal val `lambda$-1249455446`: @Composable () -> Unit = {
        Text("z. B. Zur Arbeit fahren")
    }

    /**
     * The LazyItemScope receiver fits this title into a lazy list's item content, and it is styled
     * with titleLarge from the current typography.
     */
    internal val `lambda$534472308`: @Composable LazyItemScope.() -> Unit = {
        Text("Displayfarbe", style = MaterialTheme.typography.titleLarge)
    }

    internal val `lambda$166779732`: @Composable RowScope.() -> Unit = {
        Text("Löschen")
    }

    internal val `lambda$659278404`: @Composable RowScope.() -> Unit = {
        Text("Abbrechen")
    }

    internal val `lambda$1996971383`: @Composable RowScope.() -> Unit = {
        Text("Speichern")
    }

    internal val `lambda$883773715`: @Composable RowScope.() -> Unit = {
        Text("Neue Farbe erstellen")
    }

    internal val `lambda$-633235631`: @Composable RowScope.() -> Unit = {
        Text("Schließen")
    }

    internal val `lambda$678399900`: @Composable RowScope.() -> Unit = {
        Text("Löschen")
    }

    internal val `lambda$949129136`: @Composable () -> Unit = {
        Text("Gespeicherte Farbe löschen?")
    }

    internal val `lambda$525692971`: @Composable RowScope.() -> Unit = {
        Text("Abbrechen")
    }

    internal val `lambda$-512284963`: @Composable RowScope.() -> Unit = {
        Text("Abbrechen")
    }

    /**
     * Like the other RowScope labels, this one only shows text; the action it confirms belongs to
     * whatever slot it is passed into.
     */
    internal val `lambda$-860773089`: @Composable RowScope.() -> Unit = {
        Text("Übernehmen")
    }
}
