/*
 * Stand-in for the maker's GCloud Voice SDK (com.gcloudsdk.gcloud.voice): the app's callbacks of the
 * voice engine, called from GCloudVoiceEngine.Poll().
 */
package com.gcloudsdk.gcloud.voice;

public interface IGCloudVoiceNotify {
    void OnJoinRoom(int completeCode, String roomName, int memberID);

    void OnStatusUpdate(int status, String roomName, int errorCode);

    void OnQuitRoom(int completeCode, String roomName);

    void OnRoleChanged(int memberID, String memberName, int newRole, int reserved);

    void OnMemberVoice(int[] speakers, int count);

    void OnMemberVoice(String openID, int voiceSize, int param3);

    void OnApplyMessageKey(int completeCode);

    void OnRecording(char[] pAudioData, int nDataLength);

    void OnStreamSpeechToText(int code, int errorCode, String result, String fileID);

    void OnUploadFile(int completeCode, String filePath, String fileID);

    void OnDownloadFile(int completeCode, String filePath, String fileID);

    void OnPlayRecordedFile(int completeCode, String filePath);

    void OnSpeechToText(int completeCode, String fileID, String result);

    void OnEnableTranslate(int completeCode, String status, int error);

    void OnEvent(int event, String info);

    void OnSTTReport(int flag, String filepath, String text, String error_code);

    void OnTextToSpeech(int status, String errorMsg, int errorCode, String filePath);

    void OnTextToStreamSpeech(int status, String message, int error);

    void OnSpeechTranslate(int errCode, String sourceLang, String targetLang, String sourceContent, int sourceArrayID);

    void OnRealTimeTranslateText(String errMsg, int errCode, String targetContent, int targetArrayID, String originStr);

    void OnTextTranslate(int code, int targetLang, String text, int errorCode, String type);
}
