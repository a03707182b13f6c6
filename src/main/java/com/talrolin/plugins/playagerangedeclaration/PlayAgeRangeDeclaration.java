/*
 * Bridges JavaScript calls from a Cordova app to the Play Age Signals API and turns each result
 * into a JSON reply for the web layer. execute dispatches three actions: an age-signals request,
 * which runs on the Cordova thread pool and answers later through the task's success or failure
 * listener, and two actions that swap the shared ageSignalsManager field between a real manager
 * and a FakeAgeSignalsManager primed with a scripted result or exception. Errors go through
 * sendError, which sends an object with a code and a message, or a plain string if that object
 * cannot be built. Test mode must be enabled before a request for the staged outcome to be
 * returned.
 */
package com.talrolin.plugins.playagerangedeclaration;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.play.agesignals.AgeSignalsException;
import com.google.android.play.agesignals.AgeSignalsManager;
import com.google.android.play.agesignals.AgeSignalsManagerFactory;
import com.google.android.play.agesignals.AgeSignalsRequest;
import com.google.android.play.agesignals.AgeSignalsResult;
import com.google.android.play.agesignals.model.AgeSignalsVerificationStatus;
import com.google.android.play.agesignals.testing.FakeAgeSignalsManager;

import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayAgeRangeDeclaration extends CordovaPlugin {
    
    /**
     * Manager used by every age-signals request; the test-mode actions replace it wholesale, so a
     * request uses whichever instance was installed last when its background task starts.
     */
    private AgeSignalsManager ageSignalsManager;
    /**
     * Same instance as ageSignalsManager while test mode is on, kept under its concrete type so a
     * scripted result or exception can be staged on it; set to null when test mode is turned off.
     */
    private FakeAgeSignalsManager fakeManager;
    /**
     * Read only in pluginInitialize; the test-mode actions also set it, but their manager swap is
     * what changes later requests.
     */
    private boolean useTestMode = false;
    
    @Override
    protected void pluginInitialize() {
        super.pluginInitialize();
        
        // Get application context
        Context context = cordova.getActivity().getApplicationContext();
        
        // With the flag at its false default, the factory-built real manager is used; the fake
        // branch runs only if the flag is already true when Cordova initializes the plugin.
        if (useTestMode) {
            fakeManager = new FakeAgeSignalsManager();
            ageSignalsManager = fakeManager;
        } else {
            // Initialize the Age Signals manager
            ageSignalsManager = AgeSignalsManagerFactory.create(context);
        }
    }
    
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if ("requestDeclaredAgeRange".equals(action)) {
            // A missing or non-numeric first argument falls back to 13, which affects only the
            // meetsMinimumAge field of the reply.
            int minimumAge = args.optInt(0, 13);
            requestAgeSignals(minimumAge, callbackContext);
            return true;
        } else if ("enableTestMode".equals(action)) {
            // The scenario name defaults to VERIFIED when no argument is passed; the later match
            // ignores letter case.
            String scenario = args.optString(0, "VERIFIED");
            enableTestMode(scenario, callbackContext);
            return true;
        } else if ("disableTestMode".equals(action)) {
            disableTestMode(callbackContext);
            return true;
        }
        // Returning false tells Cordova the action is unknown, so the JavaScript call fails
        // instead of waiting for a callback.
        return false;
    }
    
    private void requestAgeSignals(final int minimumAge, final CallbackContext callbackContext) {
        // Work moves off the calling thread, and the reply is sent later from the task listeners,
        // so execute returns true before any result exists.
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // Catches only failures raised while building or submitting the request; failures
                // delivered by the task itself go to the failure listener below.
                try {
                    // Build the request
                    AgeSignalsRequest request = AgeSignalsRequest.builder().build();
                    
                    // Request age signals
                    Task<AgeSignalsResult> task = 
                        ageSignalsManager.checkAgeSignals(request);
                    
                    // Maps the result into a flat JSON reply; absent fields are either given
                    // defaults or left out, so callers must check for installId and
                    // mostRecentApprovalDate before using them.
                    task.addOnSuccessListener(result -> {
                        try {
                            JSONObject response = new JSONObject();
                            
                            // Get user status
                            int userStatus = result.userStatus();
                            // Status codes not listed in getStatusString become the string UNKNOWN
                            // rather than raising an error.
                            String statusString = getStatusString(userStatus);
                            response.put("userStatus", statusString);
                            
                            // Get age bounds from the result
                            Integer ageLower = result.ageLower();
                            Integer ageUpper = result.ageUpper();
                            
                            // Add age range information
                            if (ageLower != null) {
                                response.put("lowerBound", ageLower);
                            } else {
                                // A missing lower bound is reported as 0, so JavaScript cannot
                                // tell an absent bound from a real bound of zero.
                                response.put("lowerBound", 0); // Default if not provided
                            }
                            
                            // When the upper bound is absent, the value depends on status: 999 for
                            // VERIFIED as an open-ended marker, 0 otherwise. The VERIFIED test
                            // scenario sets no bounds, so its reply carries lowerBound 0 and
                            // upperBound 999.
                            if (ageUpper != null) {
                                response.put("upperBound", ageUpper);
                            } else {
                                // If upper bound is not provided, set based on user status
                                if (userStatus == AgeSignalsVerificationStatus.VERIFIED) {
                                    // For verified users, no upper limit means they're above the threshold
                                    response.put("upperBound", 999); // Large number to indicate no upper limit
                                } else {
                                    response.put("upperBound", 0); // Default if not provided
                                }
                            }
                            
                            // Add install ID if available
                            String installId = result.installId();
                            // An empty install ID is treated like a missing one and left out of
                            // the reply.
                            if (installId != null && !installId.isEmpty()) {
                                response.put("installId", installId);
                            }
                            
                            // Add most recent approval date if available
                            Date mostRecentApprovalDate = result.mostRecentApprovalDate();
                            if (mostRecentApprovalDate != null) {
                                // The date is sent as milliseconds since the Unix epoch, which
                                // JavaScript can pass straight to new Date().
                                response.put("mostRecentApprovalDate", mostRecentApprovalDate.getTime());
                            }
                            
                            // Check if user meets minimum age requirement
                            boolean meetsMinimumAge = checkMinimumAge(userStatus, ageLower, minimumAge);
                            // Uses the raw ageLower, not the 0 default written above, so a
                            // supervised user with no lower bound fails the check.
                            response.put("meetsMinimumAge", meetsMinimumAge);
                            
                            // Add parental control information
                            boolean activeParentalControls = (userStatus == AgeSignalsVerificationStatus.SUPERVISED
                                    || userStatus == AgeSignalsVerificationStatus.SUPERVISED_APPROVAL_PENDING);
                            // Pending supervision counts as active parental controls; denied
                            // supervision does not, because that status is diverted to an error
                            // below.
                            response.put("activeParentalControls", activeParentalControls);
                            response.put("ageRangeDeclaration", activeParentalControls ? "guardianDeclared" : "selfDeclared");
                            
                            // Report denied parental approval as an error
                            if (userStatus == AgeSignalsVerificationStatus.SUPERVISED_APPROVAL_DENIED) {
                                // The JSON built so far is discarded, and the caller receives only
                                // the accessDenied error, so a denied user's bounds and install ID
                                // are never sent.
                                sendError(callbackContext, "accessDenied", "Access denied by parental approval");
                            } else {
                                callbackContext.success(response);
                            }
                            
                        } catch (JSONException e) {
                            // Any failed put abandons the partial reply and reports a jsonError
                            // instead.
                            sendError(callbackContext, "jsonError", "Error creating response: " + e.getMessage());
                        }
                    }).addOnFailureListener(e -> {
                        // Generic code and message, used as they stand when the failure is not an
                        // AgeSignalsException.
                        String errorMessage = "Age Signals API error: " + e.getMessage();
                        String errorCode = "apiError";
                        
                        // Try to extract more detailed error information
                        if (e instanceof AgeSignalsException) {
                            AgeSignalsException ase = (AgeSignalsException) e;
                            int apiErrorCode = ase.getErrorCode();
                            // The numeric code is embedded in the error code string; an exception
                            // with code -1 yields ageSignalsError_-1, paired with the network text
                            // from getDetailedErrorMessage.
                            errorCode = "ageSignalsError_" + apiErrorCode;
                            
                            // Provide detailed error messages based on error code
                            errorMessage = getDetailedErrorMessage(apiErrorCode, e.getMessage());
                        }
                        
                        sendError(callbackContext, errorCode, errorMessage);
                    });
                    
                } catch (Exception e) {
                    // Covers exceptions thrown synchronously by the request builder or by
                    // checkAgeSignals itself; the appended text comes from the exception and may
                    // be null.
                    sendError(callbackContext, "error", "Unexpected error: " + e.getMessage());
                }
            }
        });
    }
    
    /**
     * Translates the API's integer status into the names the reply carries; the same names serve
     * as test scenario keys in enableTestMode.
     */
    private String getStatusString(int userStatus) {
        if (userStatus == AgeSignalsVerificationStatus.VERIFIED) {
            return "VERIFIED";
        } else if (userStatus == AgeSignalsVerificationStatus.SUPERVISED) {
            return "SUPERVISED";
        } else if (userStatus == AgeSignalsVerificationStatus.SUPERVISED_APPROVAL_PENDING) {
            return "SUPERVISED_APPROVAL_PENDING";
        } else if (userStatus == AgeSignalsVerificationStatus.SUPERVISED_APPROVAL_DENIED) {
            return "SUPERVISED_APPROVAL_DENIED";
        } else {
            return "UNKNOWN";
        }
    }
    
    /**
     * Only VERIFIED and SUPERVISED can pass. For example, SUPERVISED with ageLower 13 passes for
     * minimumAge 13 but fails for minimumAge 16, while SUPERVISED_APPROVAL_PENDING with ageLower
     * 13 fails for any minimum.
     */
    private boolean checkMinimumAge(int userStatus, Integer ageLower, int minimumAge) {
        // Verified users always meet the minimum age
        // For supervised users, check if their lower age bound meets the minimum
        if (userStatus == AgeSignalsVerificationStatus.VERIFIED) {
            return true;
        } else if (userStatus == AgeSignalsVerificationStatus.SUPERVISED && ageLower != null) {
            return ageLower >= minimumAge;
        }
        // For pending or denied, we can't determine if they meet minimum age
        return false;
    }
    
    /**
     * Provides detailed error messages for Age Signals API errors including
     * information about beta availability and geographic restrictions.
     * 
     * @param errorCode The API error code
     * @param originalMessage The original error message from the exception
     * @return A detailed error message with context
     */
    private String getDetailedErrorMessage(int errorCode, String originalMessage) {
        // Every returned message starts with this prefix, so callers see the numeric code even
        // when the text after it is generic.
        String prefix = "Age Signals API Error (Code: " + errorCode + "): ";
        
        // Codes -5, -2 and -1 get fixed explanatory text; any other code keeps the exception's own
        // message after the prefix.
        switch (errorCode) {
            case -5: // API_NOT_AVAILABLE
                return prefix + "API not yet available or not supported. " +
                       "Possible causes:\n" +
                       "1. The Age Signals API is in beta and only returns live responses " +
                       "starting January 1, 2026 (Texas), May 7, 2026 (Utah), or July 1, 2026 (Louisiana).\n" +
                       "2. User is not in an applicable US state (Texas, Utah, or Louisiana).\n" +
                       "3. Google Play Services is not installed or out of date.\n" +
                       "4. Google Play Store app needs to be updated.\n" +
                       "For testing before the launch date, use FakeAgeSignalsManager.";
                
            case -2: // INTERNAL_ERROR
                return prefix + "Internal error occurred in the Age Signals API.";
                
            case -1: // NETWORK_ERROR
                return prefix + "Network error. Check internet connectivity and try again.";
                
            default:
                // A null exception message is replaced with fixed text rather than being
                // concatenated as the word null.
                return prefix + (originalMessage != null ? originalMessage : "Unknown error occurred.");
        }
    }
    
    /**
     * Enables test mode with a specific scenario for testing purposes.
     * Available scenarios:
     * - VERIFIED: User is verified
     * - SUPERVISED: User is supervised (under parental controls)
     * - SUPERVISED_APPROVAL_PENDING: User is supervised and approval is pending
     * - SUPERVISED_APPROVAL_DENIED: User is supervised and approval was denied
     * - UNKNOWN: User status is unknown
     * - NETWORK_ERROR: Network error during request
     * - API_ERROR: API error during request
     * Any other scenario falls back to VERIFIED.
     * 
     * @param scenario The test scenario to simulate
     * @param callbackContext Callback to return status
     */
    private void enableTestMode(final String scenario, final CallbackContext callbackContext) {
        try {
            // The flag is set first, then a fresh fake replaces any earlier one, so a result or
            // exception staged by a previous call is dropped.
            useTestMode = true;
            fakeManager = new FakeAgeSignalsManager();
            ageSignalsManager = fakeManager;
            
            // Build a fake result based on the scenario
            AgeSignalsResult.Builder resultBuilder = AgeSignalsResult.builder();
            
            // Matching uses an upper-cased copy, but replies echo the scenario exactly as passed,
            // so "supervised" selects SUPERVISED yet is reported in lowercase.
            switch (scenario.toUpperCase()) {
                case "VERIFIED":
                    resultBuilder.setUserStatus(AgeSignalsVerificationStatus.VERIFIED);
                    break;
                    
                case "SUPERVISED":
                    resultBuilder.setUserStatus(AgeSignalsVerificationStatus.SUPERVISED)
                            .setAgeLower(13)
                            .setAgeUpper(17)
                            .setInstallId("fake_install_id_test");
                    break;
                    
                case "SUPERVISED_APPROVAL_PENDING":
                    resultBuilder.setUserStatus(AgeSignalsVerificationStatus.SUPERVISED_APPROVAL_PENDING)
                            .setAgeLower(13)
                            .setAgeUpper(17)
                            .setInstallId("fake_install_id_pending");
                    break;
                    
                case "SUPERVISED_APPROVAL_DENIED":
                    resultBuilder.setUserStatus(AgeSignalsVerificationStatus.SUPERVISED_APPROVAL_DENIED)
                            .setAgeLower(13)
                            .setAgeUpper(17)
                            .setInstallId("fake_install_id_denied");
                    break;
                    
                case "UNKNOWN":
                    resultBuilder.setUserStatus(AgeSignalsVerificationStatus.UNKNOWN);
                    break;
                    
                case "NETWORK_ERROR":
                    // Simulate network error
                    AgeSignalsException networkError = new AgeSignalsException(-1);
                    // Staging an exception instead of a result makes the next checkAgeSignals task
                    // fail; the failure listener then reports ageSignalsError_-1 with the network
                    // message.
                    fakeManager.setNextAgeSignalsException(networkError);
                    
                    JSONObject networkErrorResponse = new JSONObject();
                    networkErrorResponse.put("testMode", true);
                    networkErrorResponse.put("scenario", scenario);
                    networkErrorResponse.put("message", "Test mode enabled with NETWORK_ERROR scenario");
                    callbackContext.success(networkErrorResponse);
                    // Returns early so that no result is staged alongside the exception.
                    return;
                    
                case "API_ERROR":
                    // Simulate API error
                    AgeSignalsException apiError = new AgeSignalsException(-5);
                    // Code -5 maps to the API-not-available text in getDetailedErrorMessage, so
                    // this scenario exercises the longest message there.
                    fakeManager.setNextAgeSignalsException(apiError);
                    
                    JSONObject apiErrorResponse = new JSONObject();
                    apiErrorResponse.put("testMode", true);
                    apiErrorResponse.put("scenario", scenario);
                    apiErrorResponse.put("message", "Test mode enabled with API_ERROR scenario");
                    callbackContext.success(apiErrorResponse);
                    return;
                    
                default:
                    // Unrecognised scenario names behave as VERIFIED, yet the confirmation message
                    // below still names the scenario as it was given.
                    resultBuilder.setUserStatus(AgeSignalsVerificationStatus.VERIFIED);
                    break;
            }
            
            // Set the result returned by the fake manager
            fakeManager.setNextAgeSignalsResult(resultBuilder.build());
            
            // The staged result is already on the fake at this point, so the next
            // requestDeclaredAgeRange call receives it through the normal success listener.
            JSONObject response = new JSONObject();
            response.put("testMode", true);
            response.put("scenario", scenario);
            response.put("message", "Test mode enabled with " + scenario + " scenario");
            callbackContext.success(response);
            
        } catch (JSONException e) {
            sendError(callbackContext, "testModeError", "Failed to enable test mode: " + e.getMessage());
        }
    }
    
    /**
     * Disables test mode and switches back to the real Age Signals API.
     * 
     * @param callbackContext Callback to return status
     */
    private void disableTestMode(final CallbackContext callbackContext) {
        try {
            useTestMode = false;
            fakeManager = null;
            Context context = cordova.getActivity().getApplicationContext();
            // Each disable builds a new real manager, even if test mode was already off; the
            // previous fake, along with anything staged on it, is no longer referenced.
            ageSignalsManager = AgeSignalsManagerFactory.create(context);
            
            JSONObject response = new JSONObject();
            response.put("testMode", false);
            response.put("message", "Test mode disabled, using real Age Signals API");
            callbackContext.success(response);
            
        } catch (JSONException e) {
            sendError(callbackContext, "testModeError", "Failed to disable test mode: " + e.getMessage());
        }
    }
    
    /**
     * Builds the error object with code and message keys, so JavaScript can branch on the code
     * rather than parsing text.
     */
    private void sendError(CallbackContext callbackContext, String errorCode, String errorMessage) {
        try {
            JSONObject error = new JSONObject();
            error.put("code", errorCode);
            error.put("message", errorMessage);
            callbackContext.error(error);
        } catch (JSONException e) {
            // If the error object cannot be built, the message goes out as a plain string and the
            // error code is lost.
            callbackContext.error("Error: " + errorMessage);
        }
    }
}
