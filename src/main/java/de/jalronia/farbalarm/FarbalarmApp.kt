package de.jalronia.farbalarm

import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import de.jalronia.farbalarm.`ComposableSingletons$MainActivityKt` as Labels

import java.text.SimpleDateFormat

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

    // Own alarms are stored and scheduled here; a connected device's plan is saved whole on the server.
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
                    DropdownMenu(menuOpenState.value, onDismissRequest = { menuOpenState.value = false }) {
                        @Composable fun item(text: @Composable () -> Unit, action: () -> Unit) = DropdownMenuItem(text, {
                            menuOpenState.value = false
                            action()
                        })
                        item(Labels.`lambda$180390071`) { showConnectDialog.value = true }
                        item(Labels.`lambda$1115898926`) {
                            pairingCode.value = null
                            showCodeDialog.value = true
                            pairingCodeLoading.value = true
                            scope.launch {
                                requestPairingCode(context, credentialsState, pairingCode, pairingCodeExpiresAt,
                                    showCodeDialog, infoMessageState, pairingCodeLoading)
                            }
                        }
                        item(Labels.`lambda$1862848338`) { showConnectionsDialog.value = true }
                        item(Labels.`lambda$-316430757`) {
                            selectedTargetDeviceIdState.value = null
                            alarms.replaceDisplayedAlarms(AlarmStorage.loadAlarms(context))
                        }
                        connectionsState.value.forEach { connection ->
                            item({ Text(connection.name) }) {
                                selectedTargetDeviceIdState.value = connection.deviceId
                                planLoadingState.value = true
                                scope.launch {
                                    loadPlan(connection, remoteRevisions, context, credentialsState,
                                        selectedTargetDeviceIdState, alarms, infoMessageState, planLoadingState)
                                }
                            }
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
            LazyColumn {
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
        FarbalarmDialog({ updateInfoState.value = null }, Labels.`lambda$1666777844`, Labels.`lambda$-837618765`, {
            updateInfoState.value = null
            scope.launch { installUpdate(info, context, infoMessageState) }
        }, Labels.`lambda$1228757743`) {
            Text("Version ${info.versionName}\n\n${info.notes}")
        }
    }

    if (showConnectionsDialog.value) {
        val close = { showConnectionsDialog.value = false }
        FarbalarmDialog(close, Labels.`lambda$1430285453`, Labels.`lambda$-1181963084`, close) {
            Column {
                connectionsState.value.forEach { connection ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(connection.name, Modifier.weight(1f))
                        TextButton({ connectionToRenameState.value = connection }, content = Labels.`lambda$157735770`)
                        TextButton({ connectionToDeleteState.value = connection }, content = Labels.`lambda$2020101521`)
                    }
                }
            }
        }
    }

    connectionToRenameState.value?.let { connection ->
        val newName = remember(connection) { mutableStateOf(connection.name) }
        FarbalarmDialog({ connectionToRenameState.value = null }, Labels.`lambda$1186389791`, Labels.`lambda$457140491`, {
            connectionManagementLoadingState.value = true
            scope.launch {
                renameConnection(connection, newName.value.trim(), context, credentialsState, connectionsState,
                    connectionToRenameState, infoMessageState, connectionManagementLoadingState)
            }
        }, Labels.`lambda$-903585254`, !connectionManagementLoadingState.value && newName.value.isNotBlank()) {
            OutlinedTextField(newName.value, { newName.value = it }, Modifier.fillMaxWidth(), label = Labels.`lambda$-1480760272`)
        }
    }

    connectionToDeleteState.value?.let { connection ->
        FarbalarmDialog({ connectionToDeleteState.value = null }, Labels.`lambda$889339181`, Labels.`lambda$160089881`, {
            connectionManagementLoadingState.value = true
            scope.launch {
                deleteConnection(connection, context, credentialsState, selectedTargetDeviceIdState, editorOpenState,
                    editingAlarmIdState, alarms, connectionsState, connectionToDeleteState, infoMessageState,
                    connectionManagementLoadingState, remoteRevisions)
            }
        }, Labels.`lambda$-1200635864`, !connectionManagementLoadingState.value) {
            Text(connection.name)
        }
    }

    if (showCodeDialog.value) {
        val close = { showCodeDialog.value = false }
        FarbalarmDialog(close, Labels.`lambda$648170414`, Labels.`lambda$-1930280811`, close) {
            pairingCode.value?.let { code ->
                Column {
                    Text(code, style = MaterialTheme.typography.displayMedium)
                    pairingCodeExpiresAt.value?.let {
                        Text("Gültig bis ${SimpleDateFormat("HH:mm").format(it * 1000)} Uhr")
                    }
                }
            }
        }
    }

    if (showConnectDialog.value) {
        val name = remember { mutableStateOf("") }
        val code = remember { mutableStateOf("") }
        FarbalarmDialog({ showConnectDialog.value = false }, Labels.`lambda$-643856470`, Labels.`lambda$-1020837994`, {
            connectLoading.value = true
            scope.launch {
                connectDeviceAndRefresh(code.value.trim(), name.value.trim(), context, credentialsState,
                    connectionsState, showConnectDialog, infoMessageState, connectLoading)
            }
        }, Labels.`lambda$1818367525`, !connectLoading.value) {
            Column {
                OutlinedTextField(name.value, { name.value = it }, Modifier.fillMaxWidth(),
                    label = Labels.`lambda$1831108411`, placeholder = Labels.`lambda$227104538`)
                OutlinedTextField(code.value, { code.value = it }, Modifier.fillMaxWidth(), label = Labels.`lambda$-121736910`)
            }
        }
    }
}

@Composable
internal fun FarbalarmDialog(
    onClose: () -> Unit,
    title: @Composable () -> Unit,
    confirm: @Composable RowScope.() -> Unit,
    onConfirm: () -> Unit,
    dismiss: (@Composable RowScope.() -> Unit)? = null,
    confirmEnabled: Boolean = true,
    text: @Composable () -> Unit,
) = AlertDialog(
    onDismissRequest = onClose,
    confirmButton = { TextButton(onConfirm, enabled = confirmEnabled, content = confirm) },
    dismissButton = dismiss?.let { { TextButton(onClose, content = it) } },
    title = title,
    text = text,
)
