/*
 * Exposes image-reference operations as static entry points, each taking a result delegate and,
 * except makeSnapshot and releaseAllImageRefs, a JSON parameter object. Every method first asks
 * SBBWrapper for license info. It forwards to the matching SBImageOperations method only when that
 * info is non-null, passing the license info plus its own arguments unchanged. A null license ends
 * the call at once, and this object never calls the delegate itself. Results and failures reach
 * the caller only through the delegate, by way of the called code, since every method returns
 * Unit.
 */
package io.gallero.sdk_wrapper.barcode.operations.image_operations

import io.gallero.sdk_wrapper.barcode.SBBWrapper
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import io.gallero.sdk_wrapper.operations.image_operations.SBImageOperations
import kotlin.jvm.JvmStatic
import org.json.JSONObject

object SBBImageOperations {
    @JvmStatic
    fun getImageData(paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        // The Elvis return means that when the license lookup yields null, the method ends here
        // and paramsAsJSON is never read or passed on.
        val licenseInfo =
            SBBWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        SBImageOperations.getImageData(licenseInfo, paramsAsJSON, resultDelegate)
    }

    @JvmStatic
    fun imageRefClear(paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        val licenseInfo =
            SBBWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        // The clear, deserialize, encode, buffer, file-URI, hibernate, info, release, save and
        // serialize methods below repeat this exact lookup-then-forward shape, differing only in
        // which SBImageOperations method they reach.
        SBImageOperations.imageRefClear(licenseInfo, paramsAsJSON, resultDelegate)
    }

    @JvmStatic
    fun imageRefDeserialize(paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        val licenseInfo =
            SBBWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        SBImageOperations.imageRefDeserialize(licenseInfo, paramsAsJSON, resultDelegate)
    }

    @JvmStatic
    fun imageRefEncodeImage(paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        val licenseInfo =
            SBBWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        SBImageOperations.imageRefEncodeImage(licenseInfo, paramsAsJSON, resultDelegate)
    }

    @JvmStatic
    fun imageRefFromEncodedBuffer(paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        val licenseInfo =
            SBBWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        SBImageOperations.imageRefFromEncodedBuffer(licenseInfo, paramsAsJSON, resultDelegate)
    }

    @JvmStatic
    fun imageRefFromImageFileUri(paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        val licenseInfo =
            SBBWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        SBImageOperations.imageRefFromImageFileUri(licenseInfo, paramsAsJSON, resultDelegate)
    }

    @JvmStatic
    fun imageRefHibernate(paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        val licenseInfo =
            SBBWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        SBImageOperations.imageRefHibernate(licenseInfo, paramsAsJSON, resultDelegate)
    }

    @JvmStatic
    fun imageRefInfo(paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        val licenseInfo =
            SBBWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        SBImageOperations.imageRefInfo(licenseInfo, paramsAsJSON, resultDelegate)
    }
    @JvmStatic
    fun imageRefRelease(paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        val licenseInfo =
            SBBWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        SBImageOperations.imageRefRelease(licenseInfo, paramsAsJSON, resultDelegate)
    }

    @JvmStatic
    fun imageRefSaveImage(paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        val licenseInfo =
            SBBWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        SBImageOperations.imageRefSaveImage(licenseInfo, paramsAsJSON, resultDelegate)
    }

    @JvmStatic
    fun imageRefSerialize(paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        val licenseInfo =
            SBBWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        SBImageOperations.imageRefSerialize(licenseInfo, paramsAsJSON, resultDelegate)
    }

    /**
     * There are no JSON parameters here, so only the license info and the delegate are handed on
     * to SBImageOperations.makeSnapshot.
     */
    @JvmStatic
    fun makeSnapshot(resultDelegate: SBResultDelegate) {
        val licenseInfo =
            SBBWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        SBImageOperations.makeSnapshot(licenseInfo, resultDelegate)
    }

    /**
     * This method is also parameter-free, but the license lookup still runs first. Releasing all
     * image refs therefore needs a non-null license, like every other call in this object.
     */
    @JvmStatic
    fun releaseAllImageRefs(resultDelegate: SBResultDelegate) {
        val licenseInfo =
            SBBWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        SBImageOperations.releaseAllImageRefs(licenseInfo, resultDelegate)
    }
}
