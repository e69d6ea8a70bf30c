{"status": "1", "img_url": "https://quiz-server.example/apis/quiz/ad.png", "ad_url": "https://quiz-server.example/more-quizzes"}
