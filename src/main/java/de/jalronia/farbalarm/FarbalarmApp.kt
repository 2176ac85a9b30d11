package de.jalronia.farbalarm

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import de.jalronia.farbalarm.`ComposableSingletons$MainActivityKt` as Labels

import java.text.DateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FarbalarmApp() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val alarms = remember { AlarmStorage.loadAlarms(context).toMutableStateList() }
    val customColors = remember { AlarmStorage.loadCustomColors(context).toMutableStateList() }
    val credentialsState = remember { mutableStateOf<DeviceCredentials?>(null) }
    val connectionsState = remember { mutableStateOf(emptyList<DeviceConnection>()) }
    val selectedTargetDeviceIdState = remember { mutableStateOf<String?>(null) }
    val remoteRevisions = remember { mutableMapOf<String, Int>() }
    val editorOpenState = remember { mutableStateOf(false) }
    val editingAlarmIdState = remember { mutableStateOf<Int?>(null) }
    val infoMessageState = remember { mutableStateOf<String?>(null) }
    val planLoadingState = remember { mutableStateOf(false) }
    val menuOpenState = remember { mutableStateOf(false) }
    val showConnectDialog = remember { mutableStateOf(false) }
    val connectLoading = remember { mutableStateOf(false) }
    val showCodeDialog = remember { mutableStateOf(false) }
    val pairingCode = remember { mutableStateOf<String?>(null) }
    val pairingCodeExpiresAt = remember { mutableStateOf<Long?>(null) }
    val pairingCodeLoading = remember { mutableStateOf(false) }
    val showConnectionsDialog = remember { mutableStateOf(false) }
    val connectionManagementLoadingState = remember { mutableStateOf(false) }
    val connectionToRenameState = remember { mutableStateOf<DeviceConnection?>(null) }
    val connectionToDeleteState = remember { mutableStateOf<DeviceConnection?>(null) }
    val updateInfoState = remember { mutableStateOf<AppUpdateInfo?>(null) }
    val selectedConnection = connectionsState.value.find { it.deviceId == selectedTargetDeviceIdState.value }

    LaunchedEffect(Unit) { checkForUpdate(context, updateInfoState) }

    // Own alarms are stored and scheduled on this phone; a connected device's plan is saved whole
    // on the server and scheduled only on that device.
    fun changePlan(updated: List<AlarmData>, alarm: AlarmData, active: Boolean, store: () -> Unit) {
        if (selectedTargetDeviceIdState.value == null) {
            store()
            alarms.replaceDisplayedAlarms(updated)
            if (active) AlarmScheduler.schedule(context, alarm) else AlarmScheduler.cancel(context, alarm.id)
        } else if (selectedConnection != null) {
            planLoadingState.value = true
            scope.launch {
                saveRemotePlan(selectedConnection, updated, remoteRevisions, context, credentialsState,
                    selectedTargetDeviceIdState, alarms, infoMessageState, planLoadingState)
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Labels.`lambda$-1013331316`()
                        selectedConnection?.let { Text(it.name, style = MaterialTheme.typography.bodyMedium) }
                    }
                },
                actions = {
                    IconButton(
                        onClick = {
                            menuOpenState.value = true
                            scope.launch {
                                try {
                                    connectionsState.refreshConnections(context.ensureCredentials(credentialsState))
                                } catch (error: Exception) {
                                    infoMessageState.value =
                                        "Verbindungen konnten nicht geladen werden: ${userFriendlyError(error)}"
                                }
                            }
                        },
                        content = Labels.`lambda$-2014504370`
                    )
                    DropdownMenu(expanded = menuOpenState.value, onDismissRequest = { menuOpenState.value = false }) {
                        DropdownMenuItem(text = Labels.`lambda$180390071`, onClick = {
                            menuOpenState.value = false
                            showConnectDialog.value = true
                        })
                        DropdownMenuItem(text = Labels.`lambda$1115898926`, onClick = {
                            menuOpenState.value = false
                            pairingCode.value = null
                            showCodeDialog.value = true
                            pairingCodeLoading.value = true
                            scope.launch {
                                requestPairingCode(context, credentialsState, pairingCode, pairingCodeExpiresAt,
                                    showCodeDialog, infoMessageState, pairingCodeLoading)
                            }
                        })
                        DropdownMenuItem(text = Labels.`lambda$1862848338`, onClick = {
                            menuOpenState.value = false
                            showConnectionsDialog.value = true
                        })
                        DropdownMenuItem(text = Labels.`lambda$-316430757`, onClick = {
                            menuOpenState.value = false
                            selectedTargetDeviceIdState.value = null
                            alarms.replaceDisplayedAlarms(AlarmStorage.loadAlarms(context))
                        })
                        connectionsState.value.forEach { connection ->
                            DropdownMenuItem(text = { Text(connection.name) }, onClick = {
                                menuOpenState.value = false
                                selectedTargetDeviceIdState.value = connection.deviceId
                                planLoadingState.value = true
                                scope.launch {
                                    loadPlan(connection, remoteRevisions, context, credentialsState,
                                        selectedTargetDeviceIdState, alarms, infoMessageState, planLoadingState)
                                }
                            })
                        }
                    }
                }
            )
        },
        floatingActionButton = {
            FloatingActionButton(
                onClick = {
                    editingAlarmIdState.value = null
                    editorOpenState.value = true
                },
                content = Labels.`lambda$-1917966683`
            )
        }
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            if (planLoadingState.value) LinearProgressIndicator(Modifier.fillMaxWidth())
            infoMessageState.value?.let { Text(it, Modifier.padding(16.dp), MaterialTheme.colorScheme.primary) }
            val content = AlarmOverviewItemContent(
                items = alarms,
                onEditAlarm = {
                    editingAlarmIdState.value = it.id
                    editorOpenState.value = true
                },
                onToggleAlarm = { alarm, enabled ->
                    val changed = alarm.copy(enabled = enabled)
                    changePlan(alarms.map { if (it.id == alarm.id) changed else it }, changed, enabled) {
                        AlarmStorage.setAlarmEnabled(context, alarm.id, enabled)
                    }
                },
            )
            LazyColumn(Modifier.fillMaxSize()) {
                items(
                    alarms.size,
                    key = AlarmOverviewItemKey({ it.id }, alarms),
                    contentType = AlarmOverviewItemContentType(AlarmOverviewNullContentType, alarms)
                ) { content(this, it) }
            }
        }
    }

    if (editorOpenState.value) {
        val closeEditor = {
            editorOpenState.value = false
            editingAlarmIdState.value = null
        }
        AlarmEditorSheet(
            alarm = alarms.find { it.id == editingAlarmIdState.value },
            newAlarmId = (alarms.maxOfOrNull { it.id } ?: 0) + 1,
            customColors = customColors,
            onSave = { saved ->
                val updated = if (alarms.any { it.id == saved.id }) {
                    alarms.map { if (it.id == saved.id) saved else it }
                } else {
                    alarms + saved
                }
                changePlan(updated, saved, saved.enabled) { AlarmStorage.saveAlarms(context, updated) }
                closeEditor()
            },
            onDelete = { deleted ->
                val updated = alarms.filter { it.id != deleted.id }
                changePlan(updated, deleted, false) { AlarmStorage.saveAlarms(context, updated) }
                closeEditor()
            },
            onDismiss = closeEditor
        )
    }

    updateInfoState.value?.let { info ->
        AlertDialog(
            onDismissRequest = { updateInfoState.value = null },
            dismissButton = { TextButton(onClick = { updateInfoState.value = null }, content = Labels.`lambda$1228757743`) },
            title = Labels.`lambda$1666777844`,
            text = { Text("Version ${info.versionName}\n\n${info.notes}") },
            confirmButton = {
                TextButton(
                    onClick = {
                        updateInfoState.value = null
                        scope.launch { installUpdate(info, context, infoMessageState) }
                    },
                    content = Labels.`lambda$-837618765`
                )
            }
        )
    }

    if (showConnectionsDialog.value) {
        AlertDialog(
            onDismissRequest = { showConnectionsDialog.value = false },
            confirmButton = { TextButton(onClick = { showConnectionsDialog.value = false }, content = Labels.`lambda$-1181963084`) },
            title = Labels.`lambda$1430285453`,
            text = {
                Column {
                    connectionsState.value.forEach { connection ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(connection.name, Modifier.weight(1f))
                            TextButton(onClick = { connectionToRenameState.value = connection }, content = Labels.`lambda$157735770`)
                            TextButton(onClick = { connectionToDeleteState.value = connection }, content = Labels.`lambda$2020101521`)
                        }
                    }
                }
            }
        )
    }

    connectionToRenameState.value?.let { connection ->
        val newName = remember(connection) { mutableStateOf(connection.name) }
        AlertDialog(
            onDismissRequest = { connectionToRenameState.value = null },
            confirmButton = {
                TextButton(
                    enabled = !connectionManagementLoadingState.value && newName.value.isNotBlank(),
                    onClick = {
                        connectionManagementLoadingState.value = true
                        scope.launch {
                            renameConnection(connection, newName.value.trim(), context, credentialsState, connectionsState,
                                connectionToRenameState, infoMessageState, connectionManagementLoadingState)
                        }
                    },
                    content = Labels.`lambda$457140491`
                )
            },
            dismissButton = { TextButton(onClick = { connectionToRenameState.value = null }, content = Labels.`lambda$-903585254`) },
            title = Labels.`lambda$1186389791`,
            text = {
                OutlinedTextField(newName.value, { newName.value = it }, Modifier.fillMaxWidth(), label = Labels.`lambda$-1480760272`, singleLine = true)
            }
        )
    }

    connectionToDeleteState.value?.let { connection ->
        AlertDialog(
            onDismissRequest = { connectionToDeleteState.value = null },
            confirmButton = {
                TextButton(
                    enabled = !connectionManagementLoadingState.value,
                    onClick = {
                        connectionManagementLoadingState.value = true
                        scope.launch {
                            deleteConnection(connection, context, credentialsState, selectedTargetDeviceIdState,
                                editorOpenState, editingAlarmIdState, alarms, connectionsState, connectionToDeleteState,
                                infoMessageState, connectionManagementLoadingState, remoteRevisions)
                        }
                    },
                    content = Labels.`lambda$160089881`
                )
            },
            dismissButton = { TextButton(onClick = { connectionToDeleteState.value = null }, content = Labels.`lambda$-1200635864`) },
            title = Labels.`lambda$889339181`,
            text = { Text(connection.name) }
        )
    }

    if (showCodeDialog.value) {
        AlertDialog(
            onDismissRequest = { showCodeDialog.value = false },
            confirmButton = { TextButton(onClick = { showCodeDialog.value = false }, content = Labels.`lambda$-1930280811`) },
            title = Labels.`lambda$648170414`,
            text = {
                if (pairingCodeLoading.value) CircularProgressIndicator()
                pairingCode.value?.let { code ->
                    Column {
                        Text(code, style = MaterialTheme.typography.displayMedium)
                        pairingCodeExpiresAt.value?.let {
                            val time = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.GERMANY).format(Date(it * 1000))
                            Text("Gültig bis $time Uhr")
                        }
                    }
                }
            }
        )
    }

    if (showConnectDialog.value) {
        val name = remember { mutableStateOf("") }
        val code = remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { showConnectDialog.value = false },
            confirmButton = {
                TextButton(
                    enabled = !connectLoading.value,
                    onClick = {
                        connectLoading.value = true
                        scope.launch {
                            connectDeviceAndRefresh(code.value.trim(), name.value.trim(), context, credentialsState,
                                connectionsState, showConnectDialog, infoMessageState, connectLoading)
                        }
                    },
                    content = Labels.`lambda$-1020837994`
                )
            },
            dismissButton = { TextButton(onClick = { showConnectDialog.value = false }, content = Labels.`lambda$1818367525`) },
            title = Labels.`lambda$-643856470`,
            text = {
                Column {
                    OutlinedTextField(
                        name.value, { name.value = it }, Modifier.fillMaxWidth(),
                        label = Labels.`lambda$1831108411`, placeholder = Labels.`lambda$227104538`, singleLine = true
                    )
                    OutlinedTextField(
                        code.value, { code.value = it }, Modifier.fillMaxWidth(),
                        label = Labels.`lambda$-121736910`, singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword)
                    )
                }
            }
        )
    }
}
