{"status": "1", "img_url": "http://quiz-server.example/apis/quiz/ad.png", "ad_url": "http://quiz-server.example/more-quizzes"}
