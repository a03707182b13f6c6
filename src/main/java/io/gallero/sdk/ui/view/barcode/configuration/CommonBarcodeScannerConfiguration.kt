package io.gallero.sdk.ui.view.barcode.configuration

import androidx.annotation.ColorInt
import io.gallero.sdk.barcode.IBarcodeFilter
import io.gallero.sdk.barcode.entity.BarcodeDocumentFormat
import io.gallero.sdk.barcode.entity.BarcodeFormat
import io.gallero.sdk.barcode.entity.BarcodeScannerAdditionalConfig
import io.gallero.sdk.barcode.entity.EngineMode
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.camera.ZoomRange
import io.gallero.sdk.ui.barcode.R
import io.gallero.sdk.ui.camera.FinderAspectRatio
import io.gallero.sdk.ui.configuration.json.toSdk
import io.gallero.sdk.ui.configuration.json.JsonBarcodeDocumentFormat
import io.gallero.sdk.ui.configuration.json.JsonBarcodeFormat
import io.gallero.sdk.ui.view.barcode.SelectionOverlayConfiguration
import io.gallero.sdk.ui.view.barcode.configuration.json.toSdk
import io.gallero.sdk.ui.view.barcode.configuration.json.BarcodeScannerJsonConfiguration
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode

import java.io.Serializable
import java.util.EnumSet

/**
 * Common configuration for camera based barcode scanners.
 */
open class CommonBarcodeScannerConfiguration {

    /**
     * Every setter writes into this one map under its parameter key, so a later call for the same
     * key replaces the earlier value. Values must be Serializable, which is why the list setters
     * take ArrayList rather than List.
     */
    private val mutableScanningConfiguration: MutableMap<String, Serializable> = hashMapOf()

    /**
     * Additional configuration. Used internally.
     */
    val scanningConfiguration: Map<String, Serializable> get() = mutableScanningConfiguration

    /**
     * Set a filter for detected barcodes.
     */
    fun setBarcodeFilter(barcodeFilter: IBarcodeFilter) {
        // The map only accepts Serializable values, so this compiles only because IBarcodeFilter
        // is a Serializable type.
        mutableScanningConfiguration[BarcodeScannerConfigurationParams.BARCODE_FILTER.key] = barcodeFilter
    }

    /**
     * Set barcode formats to filter scanning results.
     */
    fun setBarcodeFormatsFilter(barcodeFormat: ArrayList<BarcodeFormat>) {
        // The list is stored by reference, so changes the caller makes to it afterwards show up in
        // the configuration.
        mutableScanningConfiguration[BarcodeScannerConfigurationParams.BARCODE_FORMATS_FILTER.key] = barcodeFormat
    }

    /**
     * Set the engine mode of the barcode scanner.
     */
    fun setEngineMode(engineMode: EngineMode) {
        mutableScanningConfiguration[BarcodeScannerConfigurationParams.ENGINE_MODE.key] = engineMode
    }

    /**
     * Set custom document formats to detect.
     */
    fun setAcceptedDocumentFormats(documentFormats: ArrayList<BarcodeDocumentFormat>) {
        mutableScanningConfiguration[BarcodeScannerConfigurationParams.ACCEPTED_DOCUMENT_FORMATS.key] = documentFormats
    }

    /**
     * Set if initially the flash should be enabled.
     */
    fun setFlashEnabled(flashEnabled: Boolean) {
        mutableScanningConfiguration[BarcodeScannerConfigurationParams.FLASH_ENABLED.key] = flashEnabled
    }

    /**
     * Set the orientation lock mode of the camera.
     */
    fun setOrientationLockMode(cameraOrientationMode: CameraOrientationMode) {
        mutableScanningConfiguration[BarcodeScannerConfigurationParams.ORIENTATION_LOCK_MODE.key] = cameraOrientationMode
    }

    /**
     * Set if the barcode success beep is enabled.
     */
    fun setSuccessBeepEnabled(successBeepEnabled: Boolean) {
        mutableScanningConfiguration[BarcodeScannerConfigurationParams.SUCCESS_BEEP_ENABLED.key] = successBeepEnabled
    }

    /**
     * Set the color of the top navigation bar.
     */
    fun setTopBarBackgroundColor(@ColorInt topBarBackgroundColor: Int) {
        mutableScanningConfiguration[BarcodeScannerConfigurationParams.TOP_BAR_BACKGROUND_COLOR.key] = topBarBackgroundColor
    }

    /**
     * Set the color of the stuff in the top navigation bar.
     */
    fun setTopBarButtonsColor(@ColorInt topBarButtonsColor: Int) {
        mutableScanningConfiguration[BarcodeScannerConfigurationParams.TOP_BAR_BUTTONS_COLOR.key] = topBarButtonsColor
    }

    /**
     * Set the color of the elements in the navigation bar in inactive state.
     */
    fun setTopBarButtonsInactiveColor(@ColorInt topBarButtonsInactiveColor: Int) {
        mutableScanningConfiguration[BarcodeScannerConfigurationParams.TOP_BAR_BUTTONS_INACTIVE_COLOR.key] = topBarButtonsInactiveColor
    }

    /**
     * Set the camera overlay color around the detection area.
     */
    fun setCameraOverlayColor(@ColorInt cameraOverlayColor: Int) {
        mutableScanningConfiguration[BarcodeScannerConfigurationParams.CAMERA_OVERLAY_COLOR.key] = cameraOverlayColor
    }

    /**
     * Set the aspect ratio of the finder view.
     */
    fun setFinderAspectRatio(finderAspectRatio: FinderAspectRatio) {
        mutableScanningConfiguration[BarcodeScannerConfigurationParams.FINDER_ASPECT_RATIO.key] = finderAspectRatio
    }

    /**
     * Set the line width of the finder view.
     */
    fun setFinderLineWidth(finderLineWidth: Int) {
        mutableScanningConfiguration[BarcodeScannerConfigurationParams.FINDER_LINE_WIDTH.key] = finderLineWidth
    }

    /**
     * Set the line color of the finder view.
     */
    fun setFinderLineColor(@ColorInt finderLineColor: Int) {
        mutableScanningConfiguration[BarcodeScannerConfigurationParams.FINDER_LINE_COLOR.key] = finderLineColor
    }

    /**
     * Set the color of the hint text.
     */
    fun setFinderTextHintColor(@ColorInt finderTextHintColor: Int) {
        mutableScanningConfiguration[BarcodeScannerConfigurationParams.FINDER_TEXT_HINT_COLOR.key] = finderTextHintColor
    }

    /**
     * Set if all buttons should have all caps text.
     */
    fun setUseButtonsAllCaps(allCaps: Boolean) {
        mutableScanningConfiguration[BarcodeScannerConfigurationParams.USE_BUTTONS_ALL_CAPS.key] = allCaps
    }

    /**
     *  Set the timeout before scanning automatically cancels (in seconds).
     */
    fun setAutoCancelTimeout(seconds: Int) {
        // The value is stored as given, with no range check here.
        mutableScanningConfiguration[BarcodeScannerConfigurationParams.AUTO_CANCEL_TIMEOUT.key] = seconds
    }

    /**
     *  Set the camera zoom factor that will be used during scanning.
     */
    fun setCameraZoomFactor(zoomFactor: Float) {
        mutableScanningConfiguration[BarcodeScannerConfigurationParams.CAMERA_ZOOM_FACTOR.key] = zoomFactor
    }

    /**
     * Set the camera zoom range that can be used during scanning.
     */
    fun setCameraZoomRange(zoomRange: ZoomRange) {
        mutableScanningConfiguration[BarcodeScannerConfigurationParams.CAMERA_ZOOM_RANGE.key] = zoomRange
    }

    /**
     * Set the preferred camera module which is used for stream capturing.
     */
    fun setCameraModule(cameraModule: CameraModule) {
        mutableScanningConfiguration[BarcodeScannerConfigurationParams.CAMERA_MODULE.key] = cameraModule
    }

    /**
     * Set the preview mode of the camera view.
     */
    fun setCameraPreviewMode(cameraPreviewMode: CameraPreviewMode) {
        mutableScanningConfiguration[BarcodeScannerConfigurationParams.CAMERA_PREVIEW_MODE.key] = cameraPreviewMode
    }

    /**
     *  Should we tell camera to lock its min focus distance?
     */
    fun setMinFocusDistanceLock(lock: Boolean) {
        mutableScanningConfiguration[BarcodeScannerConfigurationParams.LOCK_MIN_FOCUS_DISTANCE.key] = lock
    }

    /**
     * Configure the cancel button text.
     */
    fun setCancelButtonTitle(cancelButtonTitle: String) {
        mutableScanningConfiguration[BarcodeScannerConfigurationParams.CANCEL_BUTTON_TITLE.key] = cancelButtonTitle
    }

    /**
     * Set the cancel button icon.
     */
    fun setCancelButtonIcon(cancelButtonIcon: Int) {
        // Expects a drawable resource id, e.g. R.drawable.gallero_arrow_back_24 as set from JSON.
        mutableScanningConfiguration[BarcodeScannerConfigurationParams.CANCEL_BUTTON_ICON.key] = cancelButtonIcon
    }

    /**
     * Set a hint text in the finder view.
     */
    fun setFinderTextHint(finderTextHint: String) {
        mutableScanningConfiguration[BarcodeScannerConfigurationParams.FINDER_TEXT_HINT.key] = finderTextHint
    }

    /**
     * Set the text explaining that camera access is needed.
     */
    fun setEnableCameraExplanationText(enableCameraExplanationText: String) {
        mutableScanningConfiguration[BarcodeScannerConfigurationParams.ENABLE_CAMERA_EXPLANATION_TEXT.key] = enableCameraExplanationText
    }

    /**
     * Set a camera access button title.
     */
    fun setEnableCameraButtonTitle(enableCameraButtonTitle: String) {
        mutableScanningConfiguration[BarcodeScannerConfigurationParams.ENABLE_CAMERA_BUTTON_TITLE.key] = enableCameraButtonTitle
    }

    /**
     * Set additional configuration parameters for the underlying barcode scanner module.
     */
    fun setAdditionalDetectionParameters(additionalConfiguration: BarcodeScannerAdditionalConfiguration) {
        // Writes all eight keys at once, so each call replaces every additional parameter, not
        // only the ones that differ.
        mutableScanningConfiguration[BarcodeScannerConfigurationParams.MINIMUM_TEXT_LENGTH.key] = additionalConfiguration.minimumTextLength
        mutableScanningConfiguration[BarcodeScannerConfigurationParams.MAXIMUM_TEXT_LENGTH.key] = additionalConfiguration.maximumTextLength
        mutableScanningConfiguration[BarcodeScannerConfigurationParams.MINIMUM_1D_QUIET_ZONE_SIZE.key] = additionalConfiguration.minimum1DQuietZoneSize
        mutableScanningConfiguration[BarcodeScannerConfigurationParams.GS1_DECODING_ENABLED.key] = additionalConfiguration.gs1DecodingEnabled
        mutableScanningConfiguration[BarcodeScannerConfigurationParams.MSI_PLESSEY_CHECKSUM_ALGORITHMS.key] = additionalConfiguration.msiPlesseyChecksumAlgorithms
        mutableScanningConfiguration[BarcodeScannerConfigurationParams.STRIP_CHECK_DIGITS.key] = additionalConfiguration.stripCheckDigits
        mutableScanningConfiguration[BarcodeScannerConfigurationParams.LOW_POWER_MODE.key] = additionalConfiguration.lowPowerMode
        mutableScanningConfiguration[BarcodeScannerConfigurationParams.CODE_DENSITY.key] = additionalConfiguration.codeDensity
    }

    /**
     * Set an overlay configuration for the barcode scanner
     */
    fun setSelectionOverlayConfiguration(configuration: SelectionOverlayConfiguration) {
        mutableScanningConfiguration[BarcodeScannerConfigurationParams.BARCODE_SELECTION_OVERLAY_CONFIGURATION.key] = configuration
    }

    /**
     * Set a delay in milliseconds, that must pass until the first scan can begin.
     */
    fun setInitialScanDelayMs(milliseconds: Long) {
        // The delay is stored under INITIAL_SCAN_TIMEOUT, in milliseconds.
        mutableScanningConfiguration[BarcodeScannerConfigurationParams.INITIAL_SCAN_TIMEOUT.key] = milliseconds
    }

    /**
     * Modify the config from a BarcodeScannerJsonConfiguration object.
     */
    open fun modifyFromJsonConfiguration(jsonConfig: BarcodeScannerJsonConfiguration) {
        // Each JSON field is applied only when non-null, so absent fields keep whatever was set
        // before. An empty list is not null and still replaces the accepted formats with an empty
        // list.
        jsonConfig.acceptedDocumentFormats?.let { formats: List<JsonBarcodeDocumentFormat> ->
            setAcceptedDocumentFormats(ArrayList(formats.map { it.toSdk() }))
        }
        jsonConfig.cameraOverlayColor?.let { setCameraOverlayColor(it.toSdk()) }
        jsonConfig.cameraModule?.let { setCameraModule(it.toSdk()) }
        jsonConfig.cameraZoomFactor?.let { setCameraZoomFactor(it.toFloat()) }
        jsonConfig.cancelButtonTitle?.let { setCancelButtonTitle(it) }
        jsonConfig.engineMode?.let { setEngineMode(it.toSdk()) }
        jsonConfig.finderLineColor?.let { setFinderLineColor(it.toSdk()) }
        jsonConfig.finderLineWidth?.let { setFinderLineWidth(it.toInt()) }
        jsonConfig.finderTextHint?.let { setFinderTextHint(it) }
        jsonConfig.finderTextHintColor?.let { setFinderTextHintColor(it.toSdk()) }
        jsonConfig.finderAspectRatio?.let { setFinderAspectRatio(it.toSdk()) }
        // The JSON flash button inactive color is applied to all inactive top bar buttons.
        jsonConfig.flashButtonInactiveColor?.let { setTopBarButtonsInactiveColor(it.toSdk()) }
        jsonConfig.flashEnabled?.let { setFlashEnabled(it) }
        // The conversion itself may yield null, in which case the orientation lock mode is left
        // unchanged.
        jsonConfig.orientationLockMode?.toSdk()?.let { setOrientationLockMode(it) }
        // This block runs even when the JSON has none of these fields, so it always overwrites any
        // additional parameters set before. Absent fields fall back to 0, 0, 10, true, the default
        // MSI Plessey set, false and false. codeDensity is not passed, so the constructor's
        // default applies.
        val additionalDetectionParameters = BarcodeScannerAdditionalConfiguration(
                minimumTextLength = jsonConfig.minimumTextLength ?: 0,
                maximumTextLength = jsonConfig.maximumTextLength ?: 0,
                minimum1DQuietZoneSize = jsonConfig.minimum1DBarcodesQuietZone ?: 10,
                gs1DecodingEnabled = jsonConfig.gs1DecodingEnabled ?: true,
                msiPlesseyChecksumAlgorithms = jsonConfig.msiPlesseyChecksumAlgorithm?.toSdk()?.let {
                    // The JSON carries a single checksum algorithm, so the set holds exactly that
                    // one.
                    EnumSet.of(it)
                } ?: BarcodeScannerAdditionalConfig.DEFAULT_MSI_PLESSEY_CHECKSUM_ALGORITHMS,
                stripCheckDigits = jsonConfig.stripCheckDigits ?: false,
                lowPowerMode = jsonConfig.lowPowerMode ?: false
        )
        setAdditionalDetectionParameters(additionalDetectionParameters)
        jsonConfig.successBeepEnabled?.let { setSuccessBeepEnabled(it) }
        jsonConfig.topBarBackgroundColor?.let { setTopBarBackgroundColor(it.toSdk()) }
        jsonConfig.topBarButtonsColor?.let { setTopBarButtonsColor(it.toSdk()) }
        // The JSON barcode formats become the formats filter.
        jsonConfig.barcodeFormats?.let { formats: List<JsonBarcodeFormat> ->
            setBarcodeFormatsFilter(ArrayList(formats.map { it.toSdk() }))
        }
        jsonConfig.useButtonsAllCaps?.let { setUseButtonsAllCaps(it) }
        jsonConfig.minFocusDistanceLock?.let { setMinFocusDistanceLock(it) }
        // Only an explicit true sets the icon. False or null leaves any icon set earlier in place.
        if (jsonConfig.replaceCancelButtonWithIcon == true) {
            setCancelButtonIcon(R.drawable.gallero_arrow_back_24)
        }
        jsonConfig.cameraPreviewMode?.let { setCameraPreviewMode(it.toSdk()) }
        jsonConfig.autoCancelTimeout?.let { setAutoCancelTimeout(it) }
        // The JSON delay is in seconds and is stored in milliseconds, e.g. 2 becomes 2000.
        jsonConfig.initialScanDelay?.let { setInitialScanDelayMs((it * 1000).toLong()) }
        // The arguments are positional, so their order must match the
        // SelectionOverlayConfiguration constructor parameters.
        jsonConfig.overlayConfiguration?.let {
            setSelectionOverlayConfiguration(
                SelectionOverlayConfiguration(
                    it.overlayEnabled,
                    it.textFormat.toSdk(),
                    it.polygonColor.toSdk(),
                    it.textColor.toSdk(),
                    it.textContainerColor.toSdk(),
                    it.highlightedPolygonColor.toSdk(),
                    it.highlightedTextColor.toSdk(),
                    it.highlightedTextContainerColor.toSdk(),
                )
            )
        }
    }
}
