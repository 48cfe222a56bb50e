/*
 * Shape of a submitted score, serialized by Gson so its field names become the JSON keys; renaming
 * questionnaireId, questions, index, userInput or x changes what the service receives.
 */
package com.gardedex.sdk;

import java.io.Serializable;
import java.util.List;

public class ScoreResultBean implements Serializable {

    private String questionnaireId; // 问卷id
    private List<QuestionResult> questions;

    public String getQuestionnaireId() {
        return questionnaireId;
    }

    public void setQuestionnaireId(String questionnaireId) {
        this.questionnaireId = questionnaireId;
    }

    public List<QuestionResult> getQuestions() {
        return questions;
    }

    public void setQuestions(List<QuestionResult> questions) {
        this.questions = questions;
    }

    /**
     * One answered question; the score dialog sends a single entry holding one input.
     */
    public static class QuestionResult implements Serializable {
        /**
         * The score dialog always sends 0 here, the position of its only question.
         */
        private int index; // 题目index
        private List<QuestionInput> userInput;

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public List<QuestionInput> getUserInput() {
            return userInput;
        }

        public void setUserInput(List<QuestionInput> userInput) {
            this.userInput = userInput;
        }
    }

    public static class QuestionInput implements Serializable {
        /**
         * Holds the score as text, e.g. "7" from String.valueOf(7).
         */
        private String x; // 分数

        public String getInputX() {
            return x;
        }

        public void setInputX(String inputX) {
            this.x = inputX;
        }
    }
}
