// Stands in for the mail service: each mail Parse Server sends (password reset) is appended as one
// JSON line {to, subject, text} to ./mail.log instead of being delivered.
const fs = require('fs');
const path = require('path');

module.exports = {
  sendMail({ to, subject, text }) {
    fs.appendFileSync(path.join(__dirname, 'mail.log'), JSON.stringify({ to, subject, text }) + '\n');
    return Promise.resolve();
  },
};
